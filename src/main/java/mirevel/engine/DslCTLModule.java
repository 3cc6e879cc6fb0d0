/*
 * Registers each DSL transaction file named in the configuration as a reloadable supplier in the
 * shared TdTransContainer. Each supplier builds a DslTransactions for its file. Files are keyed by
 * their configured text, which is the key that reloadCTL and getAllCTL use. loadCTL publishes this
 * module in the prototype context so those methods can be reached later.
 */
package mirevel.engine;

import java.io.File;
import java.util.Set;

import org.dom4j.Element;

import mirevel.annotations.AfterConfig;
import mirevel.app.ITransContainer;
import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.engine.context.Log;
import mirevel.engine.tpel.TdTransContainer;
import mirevel.util.ReloadableSupplier;
import mirevel.util.ResourceLocator;

public class DslCTLModule {
	@SuppressWarnings("unchecked")
	public void reloadCTL(String fileName) {
		// Falls back to the prototype context when the current one holds no container.
		TdTransContainer transContainer = (TdTransContainer) Context.getInstance(ITransContainer.class);
		if (transContainer == null)
			transContainer = (TdTransContainer) Context.getPrototype().getInstance(ITransContainer.class);

		// fileName must match a configured <dsl> text exactly; an unknown name yields null and
		// reload throws NullPointerException.
		ReloadableSupplier<DslTransactions> ctl = (ReloadableSupplier<DslTransactions>) transContainer.getCtls()
				.get(fileName);
		ctl.reload();

	}

	public Set<String> getAllCTL() {
		TdTransContainer transContainer = (TdTransContainer) Context.getInstance(ITransContainer.class);
		if (transContainer == null)
			transContainer = (TdTransContainer) Context.getPrototype().getInstance(ITransContainer.class);

		return transContainer.getCtls().keySet();
	}

	@AfterConfig
	public void loadCTL(Element descRoot,
						ClassLoader loader, 
						ResourceLocator rl, 
						Stage stage) {
		TdTransContainer transContainer = (TdTransContainer) Context.getInstance(ITransContainer.class);
		Element node = descRoot.element("transactions");

		if (node != null) {
			// Outside PRODUCTION the suppliers reload by themselves; in PRODUCTION only reloadCTL
			// rebuilds them.
			boolean autoReload = stage != Stage.PRODUCTION;
			for (Element f : node.elements("dsl")) {

				final String dslFile = f.getTextTrim();
				File file = rl.getFile(dslFile);

				ReloadableSupplier<DslTransactions> s = new ReloadableSupplier<DslTransactions>(file, autoReload) {

					// A failed build is logged and not rethrown, so one bad DSL file does not stop
					// the remaining files from loading.
					public void create() {
						try {
							ref = new DslTransactions(this.f, loader, rl, dslFile);
						} catch (Exception e) {
							Log.error(e, "装载交易类%s失败！", this.f.getName());
						}
					}
				};
				transContainer.addSupplier(dslFile, s);
				// get() forces the first build now, so generation and compilation errors appear
				// during configuration.
				s.get();
			}
		}
		Context.getPrototype().setInstance(DslCTLModule.class, this);
	}
}
