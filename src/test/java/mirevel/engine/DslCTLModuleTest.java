/*
 * Tests DslCTLModule by loading applications through DemoHost.load. Each test writes an app.xml
 * with a dsl entry per transaction file, plus those files, under app/<name>, then runs
 * transactions found through the ITransContainer that the load registers in Context. A transaction
 * shows it ran by setting the system property ran, which run clears beforehand and returns
 * afterwards. Covered are descriptor order, DataDict items as fields, skipping broken files, and
 * reloading.
 */
package mirevel.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import mirevel.app.ITransContainer;
import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.example.DemoHost;

/**
 * Loads applications as the example's host does, in the tests' server home (the working
 * directory). Each transaction records its run in the system property "ran".
 */
public class DslCTLModuleTest {

	private static File write(String app, String path, String text) throws Exception {
		File file = new File("app/" + app, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** Writes the descriptor of app/&lt;app&gt; with one &lt;dsl&gt; entry per transaction file. */
	private static void descriptor(String app, String... dsls) throws Exception {
		// For example, descriptor("load", "etc/Pay.trans") writes
		// <application><transactions><dsl>etc/Pay.trans</dsl></transactions></application>.
		StringBuilder xml = new StringBuilder("<application><transactions>");
		for (String dsl : dsls)
			xml.append("<dsl>").append(dsl).append("</dsl>");
		write(app, "app.xml", xml + "</transactions></application>");
	}

	private static String run(String transaction) {
		System.clearProperty("ran");
		// A name with no transaction returns null here and the call to run throws
		// NullPointerException, so pass only names expected to exist.
		Context.getInstance(ITransContainer.class).getTransaction(transaction).run();
		return System.getProperty("ran");
	}

	@Test
	public void loadsEveryTransactionFileAndServesItsTransactions() throws Exception {
		descriptor("load", "etc/Pay.trans", "etc/Greet.trans");
		write("load", "etc/Pay.trans", "trans pay { System.setProperty('ran', 'pay') }");
		write("load", "etc/Greet.trans", "trans hello { System.setProperty('ran', 'hello') }");

		DslCTLModule module = DemoHost.load("load", Stage.PRODUCTION);

		// The order of getAllCTL must follow the order of the dsl entries in the descriptor.
		assertEquals(List.of("etc/Pay.trans", "etc/Greet.trans"), List.copyOf(module.getAllCTL()));
		assertEquals("pay", run("pay"));
		assertEquals("hello", run("hello"));
		assertNull(Context.getInstance(ITransContainer.class).getTransaction("none"));
	}

	@Test
	public void fillsDataDictsFromContextAndSkipsAFileWhoseDataDictIsMissingOrThatHasASyntaxError() throws Exception {
		descriptor("dict", "etc/Pay.trans", "etc/Lost.trans", "etc/Typo.trans");
		write("dict", "etc/acct.data", "data acct { no owner }");
		// The field no comes from the items of acct; the transaction assigns it before setting
		// ran, giving "pay 7".
		write("dict", "etc/Pay.trans", "extends acct trans pay { no = '7' System.setProperty('ran', 'pay ' + no) }");
		write("dict", "etc/Lost.trans", "extends missing trans lost { System.setProperty('ran', 'lost') }");
		// The extra closing parenthesis is a syntax error.
		write("dict", "etc/Typo.trans", "extends acct trans typo { System.setProperty('ran', 'typo') ) }");
		// Left by an earlier run of Lost.trans.
		new File("tmp/dict/etc").mkdirs();
		// With the class removed and an outdated Lost.java left in place, a skipped file must
		// neither produce Lost.class nor serve lost.
		new File("tmp/dict/etc/Lost.class").delete();
		Files.writeString(new File("tmp/dict/etc/Lost.java").toPath(),
				"public class Lost { public void lost() { System.setProperty(\"ran\", \"stale\"); } }");
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Log writes to System.err, so the message about the missing DataDict is captured here;
		// the finally restores the stream even if load throws.
		System.setErr(new PrintStream(log, true));
		try {
			DemoHost.load("dict", Stage.PRODUCTION);
		} finally {
			System.setErr(err);
		}

		assertEquals("pay 7", run("pay"));
		assertTrue(log.toString().contains("reference dataDict 'missing' is not exist"));
		assertFalse(new File("tmp/dict/etc/Lost.class").exists());
		assertNull(Context.getInstance(ITransContainer.class).getTransaction("lost"));
		assertNull(Context.getInstance(ITransContainer.class).getTransaction("typo"));
	}

	@Test
	public void reloadsAChangedFileByItselfOnlyOutsideProduction() throws Exception {
		// Each stage gets its own app folder, and each load registers a new container in Context
		// in place of the one before.
		for (Stage stage : Stage.values()) {
			String app = "reload" + stage;
			descriptor(app, "etc/Pay.trans");
			File trans = write(app, "etc/Pay.trans", "trans pay { System.setProperty('ran', 'old') }");
			DslCTLModule module = DemoHost.load(app, stage);
			assertEquals("old", run("pay"));

			write(app, "etc/Pay.trans", "trans pay { System.setProperty('ran', 'new') }");
			// The rewrite may fall within the file time's resolution, so the time is moved two
			// seconds ahead to differ from the one recorded at load.
			trans.setLastModified(trans.lastModified() + 2000);
			// PRODUCTION keeps serving what was built at load, while DEVELOPMENT rebuilds on this
			// lookup.
			assertEquals(stage == Stage.PRODUCTION ? "old" : "new", run("pay"));

			// An explicit reload picks up the new text in either stage.
			module.reloadCTL("etc/Pay.trans");
			assertEquals("new", run("pay"));
		}
	}
}
