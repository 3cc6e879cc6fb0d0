/*
 * Stand-in for the transaction DSL (a separate product): its setup outside Eclipse.
 */
package tds.dsl;

import com.google.inject.Injector;

import tds.dsl.datadictionary.DataDictionaryStandaloneSetup;

/**
 * Initialization support for running Xtext languages without Equinox extension registry.
 */
public class TransactionStandaloneSetup extends TransactionStandaloneSetupGenerated {

	public static void doSetup() {
		new TransactionStandaloneSetup().createInjectorAndDoEMFRegistration();
	}

	/** Sets up the DataDictionary language too, so that .data files load. */
	@Override
	public Injector createInjectorAndDoEMFRegistration() {
		DataDictionaryStandaloneSetup.doSetup();
		return super.createInjectorAndDoEMFRegistration();
	}
}
