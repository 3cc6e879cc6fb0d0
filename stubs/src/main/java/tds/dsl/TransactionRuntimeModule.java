/*
 * Stand-in for the transaction DSL (a separate product): its runtime bindings.
 */
package tds.dsl;

import org.eclipse.xtext.linking.ILinkingDiagnosticMessageProvider;
import org.eclipse.xtext.linking.impl.LinkingDiagnosticMessageProvider;
import org.eclipse.xtext.xbase.jvmmodel.IJvmModelInferrer;

import tds.dsl.jvmmodel.TransactionJvmModelInferrer;

/**
 * Use this class to register components to be used at runtime / without the Equinox extension registry.
 */
public class TransactionRuntimeModule extends AbstractTransactionRuntimeModule {

	public Class<? extends IJvmModelInferrer> bindIJvmModelInferrer() {
		return TransactionJvmModelInferrer.class;
	}

	/** Unresolved DataDicts read "Couldn't resolve reference to DataDict 'acct'.", as DslToJava expects. */
	@Override
	public Class<? extends ILinkingDiagnosticMessageProvider> bindILinkingDiagnosticMessageProvider() {
		return LinkingDiagnosticMessageProvider.class;
	}
}
