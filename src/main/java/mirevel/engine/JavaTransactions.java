package mirevel.engine;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import mirevel.app.ITransContainer;

/**
 * Loads a compiled transaction class from its folder and serves its public no-argument methods as
 * transactions, each run on a new instance.
 */
public class JavaTransactions implements ITransContainer {
	private final Class<?> type;

	public JavaTransactions(File classFile, ClassLoader parent) throws Exception {
		String name = classFile.getName();
		URLClassLoader loader = new URLClassLoader(new URL[] { classFile.getParentFile().toURI().toURL() }, parent);
		type = loader.loadClass(name.substring(0, name.lastIndexOf('.')));
	}

	@Override
	public Runnable getTransaction(String name) {
		Method method;
		try {
			method = type.getMethod(name);
		} catch (NoSuchMethodException e) {
			return null;
		}
		return () -> {
			try {
				method.invoke(type.getDeclaredConstructor().newInstance());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		};
	}
}
