/*
 * The stages a module is loaded in; the tests expect automatic reload only outside PRODUCTION.
 */
package mirevel.core;

public enum Stage {
	DEVELOPMENT, PRODUCTION
}
