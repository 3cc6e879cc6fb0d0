/*
 * Keeps the shared instances in one static registry, each stored under its type's class name and a
 * name joined by a slash. The static getters read that registry, and writers reach it through
 * getPrototype.
 */
package mirevel.context;

import java.util.HashMap;
import java.util.Map;

/**
 * The instances an application shares, by type and optionally by name, kept in one prototype registry.
 */
public class Context {
	private static final Registry prototype = new Registry();

	public static Registry getPrototype() {
		return prototype;
	}

	public static <T> T getInstance(Class<T> type) {
		return prototype.getInstance(type);
	}

	public static <T> T getInstance(Class<T> type, String name) {
		return prototype.getInstance(type, name);
	}

	public static class Registry {
		private final Map<String, Object> instances = new HashMap<String, Object>();

		public <T> T getInstance(Class<T> type) {
			return getInstance(type, "");
		}

		public <T> T getInstance(Class<T> type, String name) {
			// A key with nothing stored under it yields null, which type.cast passes through
			// unchanged.
			return type.cast(instances.get(type.getName() + "/" + name));
		}

		public <T> void setInstance(Class<T> type, T instance) {
			setInstance(type, "", instance);
		}

		public <T> void setInstance(Class<T> type, String name, T instance) {
			// Storing again under the same type and name replaces the earlier instance.
			instances.put(type.getName() + "/" + name, instance);
		}
	}
}
