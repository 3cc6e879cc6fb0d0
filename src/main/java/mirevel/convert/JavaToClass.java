/*
 * Compiles generated Java sources with the JDK's system compiler, using a classpath built from the
 * URLs of a given class loader and of its parent. The compiler and file manager are static and
 * shared by all calls; on a runtime without a system compiler, getSystemJavaCompiler returns null
 * and class initialisation fails. Compiler errors are logged one by one and then raised as a
 * RuntimeException. Warnings are only logged.
 */
package mirevel.convert;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import mirevel.context.Context;
import mirevel.engine.context.Log;
import mirevel.util.ResourceLocator;

public class JavaToClass {
	private static JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
	private static StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);

	/**
	 * fileName is one name or a comma-separated list, without extension; e.g. rootPath
	 * "tmp/demo/etc/" and "A,B" give "tmp/demo/etc/A.java" and "tmp/demo/etc/B.java". A leading
	 * comma makes indexOf return 0, so the whole string is taken as one name.
	 */
	public static void compile(String rootPath, String fileName, ClassLoader loader) {

		String[] strFiles = { "" };
		if (fileName.indexOf(",") > 0) {
			strFiles = fileName.split(",");
			for (int i = 0; i < strFiles.length; i++)
				strFiles[i] = rootPath + strFiles[i] + ".java";
		} else {
			Log.info("str is :%s", rootPath);
			Log.info("fileName is %s", fileName);
			strFiles[0] = rootPath + fileName + ".java";
		}

		Iterable<? extends JavaFileObject> files = fileManager.getJavaFileObjectsFromStrings(Arrays.asList(strFiles));

		DiagnosticCollector<JavaFileObject> collector = new DiagnosticCollector<JavaFileObject>();

		List<String> optionList = new ArrayList<String>();

		ResourceLocator locator = Context.getInstance(ResourceLocator.class);

		// 取得应用根路径，用于把classpath中的绝对路径转为相对路径
		String strPath = locator.getRoot().toString().replace('\\', '/');
		
		// E.g. root "/home/u/app/demo" is cut to "/home/u", then becomes "file:/home/u/";
		// "C:/w/app/demo" becomes "file:/C:/w/".
		if (strPath.indexOf("app/") > 0 && strPath.indexOf("/app/") >= 0) {
			strPath = strPath.substring(0, strPath.indexOf("/app/"));
		}

		if (strPath.indexOf("/") == 0) {
			strPath = "file:" + strPath + "/";
		} else {
			strPath = "file:/" + strPath + "/";
		}

		String strSep = "";
		// linux环境要用冒号分割，windows环境用分号分割
		if (File.separator.equals("/")) {
			strSep = ":";
		} else {
			strSep = ";";
		}

		String classPath = "";
		// Both loader and its parent must be URLClassLoader instances, or the casts throw
		// ClassCastException.
		URLClassLoader myloader = (URLClassLoader) loader;
		URL[] urls = myloader.getURLs();
		for (int i = 0; i < urls.length; i++) {
			String path = urls[i].toString();
			// Only the lowercase encoded colon is decoded; "%3A" stays as it is.
			if (path.indexOf("%3a") >= 0) {
				path = path.replaceAll("%3a", ":");
			}
			// Stripping the root prefix turns "file:/home/u/lib/a.jar" into "lib/a.jar", which
			// javac resolves against the working directory; URLs outside the root keep their file:
			// form.
			classPath += path.replace(strPath, "") + strSep;
		}
		
		URLClassLoader pLoader = (URLClassLoader) loader.getParent();
		URL[] purls = pLoader.getURLs();
		for (int i = 0; i < purls.length; i++) {
			String path = purls[i].toString();
			if (path.indexOf("%3a") >= 0) {
				path = path.replaceAll("%3a", ":");
			}
			classPath += path.replace(strPath, "") + strSep;
		}
		
		optionList.addAll(Arrays.asList("-classpath", classPath));

		// With no -d option, javac writes each class file next to its source, which
		// DslTransactions relies on to find it.
		JavaCompiler.CompilationTask cTask = compiler.getTask(null, fileManager, collector, optionList, null, files);

		// 编译出错,查看Log
		boolean error = false;
		Boolean result = cTask.call();
		
		List<Diagnostic<? extends JavaFileObject>> diagnostics = collector.getDiagnostics();
		for (Diagnostic<? extends JavaFileObject> d : diagnostics) {
			if (d.getKind() == Diagnostic.Kind.ERROR) {
				Log.error("error java file is : %s", rootPath + fileName + ".java");
				Log.error("Line Number->%s", d.getLineNumber());
				Log.error("Message->%s", d.getMessage(Locale.ENGLISH));
				Log.error("Source%s", d.getCode());
				error = true;
			} else if (d.getKind() == Diagnostic.Kind.WARNING) {
				Log.info("Line Number->%s", d.getLineNumber());
				Log.info("Message->%s", d.getMessage(Locale.ENGLISH));
				Log.info("Source%s", d.getCode());
			}
		}
		
		if (error) {
			throw new RuntimeException("java转换class文件失败！具体日志请查看log信息！");
		}
		
		// A false result with no ERROR diagnostics logs nothing and returns normally.
		if (result) {
			Log.info("java To Dsl成功!");
		} 
	}
}
