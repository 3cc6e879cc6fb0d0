package mirevel.util;

import java.io.File;

/**
 * Holds what create() builds from a file. It is built on first use and, with autoReload, again
 * once the file's modification time has changed since the last build.
 */
public abstract class ReloadableSupplier<T> {
	protected final File f;
	protected T ref;
	private final boolean autoReload;
	private boolean built;
	private long modified;

	public ReloadableSupplier(File f, boolean autoReload) {
		this.f = f;
		this.autoReload = autoReload;
	}

	public abstract void create();

	public void reload() {
		built = true;
		modified = f.lastModified();
		create();
	}

	public T get() {
		if (!built || autoReload && f.lastModified() != modified)
			reload();
		return ref;
	}
}
