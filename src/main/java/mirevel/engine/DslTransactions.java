/*
 * Turns one DSL transaction file into runnable transactions. The constructor generates Java from
 * the DSL, compiles it, and loads the resulting class. getTransaction then delegates to the
 * JavaTransactions built from it. Any failure along the way leaves the constructor with an
 * exception.
 */
package mirevel.engine;

import com.google.inject.Injector;

import java.io.File;

import org.eclipse.emf.common.util.URI;
import org.eclipse.xtext.resource.DerivedStateAwareResource;

import mirevel.app.ITransContainer;
import mirevel.convert.DslToJava;
import mirevel.convert.JavaToClass;
import mirevel.engine.context.Log;
import mirevel.util.ResourceLocator;

import tds.dsl.TransactionStandaloneSetup;
import tds.dsl.transaction.Transaction;

public class DslTransactions implements ITransContainer {
	private JavaTransactions javaTran;

	@Override
	public Runnable getTransaction(String name) {

		return javaTran.getTransaction(name);
	}

	public DslTransactions(File dslFile, 
						   ClassLoader parentLoader,
						   ResourceLocator rl,
						   String dsl) throws Exception {
		String strPath = dslFile.getPath();

		Log.info("装载DSL交易定义类：" + strPath);

		Injector injector = new TransactionStandaloneSetup()
				.createInjectorAndDoEMFRegistration();
		DslToJava interpret = injector.getInstance(DslToJava.class);

		// Keeps the text before the first dot, e.g. "Pay.tran" gives "Pay"; a name with no dot
		// makes substring throw.
		String fileName = dslFile.getName().substring(0,
				dslFile.getName().indexOf("."));

		// DSL源文件及java输出目录的相对路径
		URI sourceURI = URI.createURI("app/"+rl.getFile("etc").getParentFile().getName()+"/"+ dsl);
		URI outputURI = URI.createURI("tmp/"+rl.getFile("etc").getParentFile().getName()+"/etc/");

		DerivedStateAwareResource resource = (DerivedStateAwareResource) interpret.resourceSetProvider
				.get().getResource(sourceURI, true);

		// The first root object must be a Transaction; its superType list is handed over to be
		// refilled with dictionaries.
		interpret.runGenerator(sourceURI, ((Transaction) resource
				.getContents().get(0)).getSuperType(), resource, outputURI);

		JavaToClass.compile(outputURI.toString(), fileName, parentLoader);

		Log.info("java文件转换class文件完成！");
		// 编译完后通过文件名定位class文件
		File classFile = new File(outputURI + fileName + ".class");

		javaTran = new JavaTransactions(classFile, parentLoader);		
	}
}
