package mirevel.engine.tpel;

import java.util.LinkedHashMap;
import java.util.Map;

import mirevel.app.ITransContainer;
import mirevel.util.ReloadableSupplier;

/**
 * Serves the transactions of every registered transaction file, each file's container kept in a
 * supplier under its path.
 */
public class TdTransContainer implements ITransContainer {
	private final Map<String, ReloadableSupplier<? extends ITransContainer>> ctls = new LinkedHashMap<String, ReloadableSupplier<? extends ITransContainer>>();

	public Map<String, ReloadableSupplier<? extends ITransContainer>> getCtls() {
		return ctls;
	}

	public void addSupplier(String path, ReloadableSupplier<? extends ITransContainer> supplier) {
		ctls.put(path, supplier);
	}

	/** The first transaction of that name among the files' current containers. */
	@Override
	public Runnable getTransaction(String name) {
		for (ReloadableSupplier<? extends ITransContainer> supplier : ctls.values()) {
			ITransContainer container = supplier.get();
			Runnable transaction = container == null ? null : container.getTransaction(name);
			if (transaction != null)
				return transaction;
		}
		return null;
	}
}
