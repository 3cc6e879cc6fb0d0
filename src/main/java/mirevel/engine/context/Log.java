/*
 * Prints each message after a level tag padded to equal width, formatting it with String.format,
 * to standard error.
 */
package mirevel.engine.context;

/**
 * Writes formatted log lines to standard error.
 */
public class Log {

	public static void info(String fmt, Object... args) {
		System.err.println("INFO  " + String.format(fmt, args));
	}

	public static void error(String fmt, Object... args) {
		System.err.println("ERROR " + String.format(fmt, args));
	}

	public static void error(Throwable t, String fmt, Object... args) {
		error(fmt, args);
		t.printStackTrace();
	}
}
