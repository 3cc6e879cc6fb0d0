package mirevel.app;

/**
 * Serves transactions by name.
 */
public interface ITransContainer {
	/** @return the transaction, or null when there is none of that name */
	Runnable getTransaction(String name);
}
