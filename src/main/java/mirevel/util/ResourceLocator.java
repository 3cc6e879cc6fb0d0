package mirevel.util;

import java.io.File;

/**
 * Finds the files of one application under its root folder, &lt;home&gt;/app/&lt;name&gt;.
 */
public class ResourceLocator {
	private final File root;

	public ResourceLocator(File root) {
		this.root = root;
	}

	public File getRoot() {
		return root;
	}

	public File getFile(String path) {
		return new File(root, path);
	}
}
