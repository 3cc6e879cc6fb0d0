/*
 * Turns a DSL model into Java source: a resource is validated with the injected validator and then
 * passed to the injected generator, which writes files under the output path. The two-argument
 * form loads the resource itself. The four-argument form takes a loaded resource, fills the given
 * list with DataDict instances from Context for each unresolved reference, drops link errors,
 * rebuilds the derived JVM model, and then validates and generates the same way. In both forms
 * every issue is logged first, and any ERROR-severity issue then stops the call with a
 * RuntimeException before anything is written. The fields are set by Guice, so instances must come
 * from an injector.
 */
package mirevel.convert;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.generator.IGenerator;
import org.eclipse.xtext.generator.JavaIoFileSystemAccess;
import org.eclipse.xtext.resource.DerivedStateAwareResource;
import org.eclipse.xtext.resource.XtextSyntaxDiagnostic;
import org.eclipse.xtext.util.CancelIndicator;
import org.eclipse.xtext.validation.CheckMode;
import org.eclipse.xtext.validation.IResourceValidator;
import org.eclipse.xtext.validation.Issue;
import org.eclipse.xtext.xbase.jvmmodel.JvmModelAssociator;

import mirevel.context.Context;
import mirevel.engine.context.Log;

import tds.dsl.datadictionary.data.DataDict;

public class DslToJava {

	/**
	 * Public so a caller can load the resource through the same injector's resource set before
	 * calling the four-argument form.
	 */
	@Inject
	public Provider<ResourceSet> resourceSetProvider;

	@Inject
	private IResourceValidator validator;

	@Inject
	private JvmModelAssociator jvmModelAssociator;

	@Inject
	private IGenerator generator;

	@Inject
	private JavaIoFileSystemAccess fileAccess;

	public void runGenerator(URI inputPath, URI outputPath) {

		Log.info("DSL文件 %s 转换为java文件开始!", inputPath.toString());

		// Get the resource
		Resource resource = resourceSetProvider.get().getResource(inputPath, true);

		if (resource == null) {
			Log.error("DSL文件%s加载失败,请确认文件是否存在!", inputPath.toString());
			return;
		}

		// Validate resource, in particulars validates the grammar
		boolean error = false;
		// CheckMode.ALL runs every check, and NullImpl never cancels, so the list holds all issues
		// at once.
		List<Issue> list = validator.validate(resource, CheckMode.ALL,
				CancelIndicator.NullImpl);
		if (!list.isEmpty()) {
			// The loop reports every issue before failing, so one run shows all errors; INFO and
			// IGNORE issues are neither logged nor counted.
			for (Issue issue : list) {
				if (issue.getSeverity() == Severity.ERROR) {
					Log.error("error dsl file is : %s", resource.getURI()
							.toString());
					Log.error("line Number->%s", issue.getLineNumber());
					Log.error("Error Message->%s", issue.getMessage());
					Log.error("source%s", issue.getCode());
					error = true;
				} else if (issue.getSeverity() == Severity.WARNING) {
					Log.info("warning dsl file is : %s", resource.getURI()
							.toString());
					Log.info("line Number->%s", issue.getLineNumber());
					Log.info("Warning Message->%s", issue.getMessage());
					Log.info("source%s", issue.getCode());
				}
			}
		}
		if (error) {
			throw new RuntimeException("dsl转换java失败，具体错误信息请查看log信息!");
		}
		// Configure EMF file System access
		fileAccess.setOutputPath(outputPath.toString());
		generator.doGenerate(resource, fileAccess);

		Log.info("DSL文件 %s 转换为java文件结束!", inputPath.toString());
	}

	/**
	 * The raw list is changed in place; DslTransactions passes the Transaction's superType list,
	 * so the model's own references are replaced. The resource must not be null, because its
	 * errors are read first.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void runGenerator(URI inputPath,
			EList dataDicts,
			DerivedStateAwareResource resource,
			URI outputPath) {

		Log.info("DSL文件 %s 转换为java文件开始!", inputPath.toString());

		// The dictionary step runs only when the resource already has errors; a clean resource
		// goes straight to rebuilding and validation.
		if(dataDicts != null && resource.getErrors().size()>0){
			//清除datadict
			Log.info("dataDicts is : %s", dataDicts);
			// Names are not de-duplicated, so a dictionary named in two errors is looked up and
			// added twice.
			List<String> dictNameList = new ArrayList<String>();
			Log.info("getErrors's size is : %s ", resource.getErrors().size());
			for (Resource.Diagnostic error : resource.getErrors()) {
				String dict = error.getMessage();
				// 取得data文件名称
				if (dict.startsWith("Couldn't resolve reference to DataDict")) {
					// The name is cut from between the first " '" and the last quote, e.g.
					// "Couldn't resolve reference to DataDict 'Acct'." gives "Acct".
					dict = dict.substring(dict.indexOf(" '") + 2, dict.lastIndexOf("'"));
					dictNameList.add(dict); // 把dataID加入到数组中
					Log.info("添加data文件：%s", dict);
				}
			}
			
			// 用上下文中的data文件替换未解析的引用
			dataDicts.clear();
			// Because the list was cleared, afterwards it holds only the dictionaries named in
			// unresolved-reference errors.
			for (String dictName : dictNameList) {
				
			    // check if exsit in map
			    if(Context.getInstance(DataDict.class, dictName) == null){
			        
			        Log.info("map中没有data文件: %s", dictName);  
			        Log.error("reference dataDict '" + dictName + "' is not exist");
			        
					// A missing dictionary ends the call with no generation, so that the caller
					// compiles no missing or stale Java file. The list may be left partly filled.
					throw new RuntimeException("dsl转换java失败，具体错误信息请查看log信息!");
			    }else{
			        Log.info("从map中加载data文件: %s", dictName);
			        dataDicts.add(Context.getInstance(DataDict.class, dictName));
			    }
			    
			}
		}
		
		// Link errors are dropped so they are not reported again; syntax errors stay for the
		// validator. The JVM model is then cleaned and reinstalled so it reflects the replaced
		// dictionaries.
		resource.getErrors().removeIf(e -> !(e instanceof XtextSyntaxDiagnostic));
		// Rebuild the derived JVM model state of the resource
		jvmModelAssociator.cleanAssociationState(resource);

		// Passing false asks for full inference rather than the pre-linking phase, so the model is
		// built from the now linked dictionaries.
		jvmModelAssociator.installDerivedState(resource, false);
		

		if (resource == null) {
			Log.error("DSL文件%s加载失败,请确认文件是否存在!", inputPath.toString());
			return;
		}

		// Validate resource, in particulars validates the grammar
		boolean error = false;
		// This validation sees the rebuilt model, so references fixed by the replaced dictionaries
		// no longer count as errors.
		List<Issue> list = validator.validate(resource, CheckMode.ALL,
				CancelIndicator.NullImpl);
		if (!list.isEmpty()) {
			for (Issue issue : list) {
				if (issue.getSeverity() == Severity.ERROR) {
					Log.error("error dsl file is : %s", resource.getURI()
							.toString());
					Log.error("line Number->%s", issue.getLineNumber());
					Log.error("Error Message->%s", issue.getMessage());
					Log.error("source%s", issue.getCode());
					error = true;
				} else if (issue.getSeverity() == Severity.WARNING) {
					Log.info("warning dsl file is : %s", resource.getURI()
							.toString());
					Log.info("line Number->%s", issue.getLineNumber());
					Log.info("Warning Message->%s", issue.getMessage());
					Log.info("source%s", issue.getCode());
				}
			}
		}
		if (error) {
			throw new RuntimeException("dsl转换java失败，具体错误信息请查看log信息!");
		}
		// Configure EMF file System access
		fileAccess.setOutputPath(outputPath.toString());
		generator.doGenerate(resource, fileAccess);

		Log.info("DSL文件 %s 转换为java文件结束!", inputPath.toString());
	}
}
