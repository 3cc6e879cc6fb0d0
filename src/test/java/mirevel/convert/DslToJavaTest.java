/*
 * Tests that the converter writes one Java class per transaction file, named after the file, with
 * a public void method for each transaction, and that a file with an error throws and writes
 * nothing. Source files are written under convert/ in the working directory.
 */
package mirevel.convert;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.emf.common.util.URI;
import org.junit.Test;

import tds.dsl.TransactionStandaloneSetup;

public class DslToJavaTest {
	/**
	 * Taken from the injector of the transaction language's setup, which also sets up the
	 * DataDictionary language.
	 */
	private final DslToJava converter = new TransactionStandaloneSetup().createInjectorAndDoEMFRegistration()
			.getInstance(DslToJava.class);

	private URI write(String name, String text) throws Exception {
		File file = new File("convert", name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return URI.createURI(file.getPath());
	}

	@Test
	public void writesOneClassWithEveryTransaction() throws Exception {
		converter.runGenerator(write("Two.trans", "trans first { System.out.println(1) } trans second { }"),
				URI.createURI("convert/out/"));

		String java = Files.readString(new File("convert/out/Two.java").toPath());
		assertTrue(java, java.contains("public void first()") && java.contains("public void second()"));
	}

	@Test
	public void anErrorStopsBeforeWriting() throws Exception {
		URI in = write("Bad.trans", "trans broken { noSuchName }");

		assertThrows(RuntimeException.class, () -> converter.runGenerator(in, URI.createURI("convert/out/")));
		// The output file must be absent, so the failure comes before anything is written.
		assertFalse(new File("convert/out/Bad.java").exists());
	}
}
