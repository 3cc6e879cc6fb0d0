/*
 * Tests that JavaToClass compiles the comma-separated class names of a folder, putting the class
 * files beside their sources, against the class path of the given loader, and throws on a compile
 * error. Each test first registers a ResourceLocator rooted at app/compile.
 */
package mirevel.convert;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import mirevel.context.Context;
import mirevel.util.ResourceLocator;

/** The working directory is the server home, holding app/ and the folders compiled here. */
public class JavaToClassTest {
	/**
	 * Neither this loader nor its parent carries URLs; a test adds to the class path by wrapping
	 * it in a loader with more URLs.
	 */
	private final URLClassLoader loader = new URLClassLoader(new URL[0], new URLClassLoader(new URL[0]));

	@Before
	public void registerApplication() {
		Context.getPrototype().setInstance(ResourceLocator.class,
				new ResourceLocator(new File("app/compile").getAbsoluteFile()));
	}

	private void write(String path, String text) throws Exception {
		File file = new File("compile", path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	@Test
	public void compilesEveryNamedSourceAgainstTheLoadersClassPath() throws Exception {
		write("lib/A.java", "public class A {}");
		write("lib/B.java", "public class B extends A {}");
		// The names are comma-separated; B extends A, and both are compiled in this one call.
		JavaToClass.compile("compile/lib/", "A,B", loader);
		assertTrue(new File("compile/lib/A.class").exists() && new File("compile/lib/B.class").exists());

		write("use/C.java", "public class C extends B {}");
		URL lib = new File("compile/lib").getAbsoluteFile().toURI().toURL();
		// C extends B, which is reachable only through the compile/lib URL on the loader placed in
		// front of the shared one.
		JavaToClass.compile("compile/use/", "C", new URLClassLoader(new URL[] { lib }, loader));
		assertTrue(new File("compile/use/C.class").exists());
	}

	@Test
	public void aCompileErrorThrows() throws Exception {
		// The missing initializer makes the source invalid, so compiling it must throw.
		write("bad/D.java", "public class D { int x = ; }");

		assertThrows(RuntimeException.class, () -> JavaToClass.compile("compile/bad/", "D", loader));
	}
}
