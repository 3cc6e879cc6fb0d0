package mirevel.example;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;

import mirevel.app.ITransContainer;
import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.engine.DslCTLModule;
import mirevel.engine.tpel.TdTransContainer;
import mirevel.util.ResourceLocator;

import tds.dsl.datadictionary.DataDictionaryStandaloneSetup;
import tds.dsl.datadictionary.data.DataDict;

/**
 * Stand-in for the host, the application engine that is not in this project, doing its part only:
 * run with the server home (example/) as working directory, it loads app/demo and runs the
 * transaction named on the command line.
 */
public class DemoHost {

	public static void main(String[] args) throws Exception {
		DslCTLModule module = load("demo", Stage.DEVELOPMENT);
		System.out.println("transaction files: " + module.getAllCTL());
		Runnable transaction = Context.getInstance(ITransContainer.class).getTransaction(args[0]);
		if (transaction == null)
			System.out.println("no transaction named " + args[0]);
		else
			transaction.run();
	}

	/** Registers in Context what the module reads there, then loads the application app/&lt;name&gt;. */
	public static DslCTLModule load(String name, Stage stage) throws Exception {
		File root = new File("app", name).getAbsoluteFile();
		ResourceLocator locator = new ResourceLocator(root);
		Context.getPrototype().setInstance(ResourceLocator.class, locator);
		Context.getPrototype().setInstance(ITransContainer.class, new TdTransContainer());

		ResourceSet dataSet = new DataDictionaryStandaloneSetup().createInjectorAndDoEMFRegistration()
				.getInstance(ResourceSet.class);
		try (Stream<Path> files = Files.walk(root.toPath())) {
			for (Object path : files.filter(p -> p.toString().endsWith(".data")).toArray()) {
				for (EObject dict : dataSet.getResource(URI.createFileURI(path.toString()), true).getContents())
					Context.getPrototype().setInstance(DataDict.class, ((DataDict) dict).getName(), (DataDict) dict);
			}
		}
		// The module compiles against the URLs of this loader and of its parent.
		ClassLoader loader = new URLClassLoader(new URL[0], new URLClassLoader(new URL[0]));
		Element descriptor = new SAXReader().read(new File(root, "app.xml")).getRootElement();
		DslCTLModule module = new DslCTLModule();
		module.loadCTL(descriptor, loader, locator, stage);
		return module;
	}
}
