/*
 * Stand-in for the transaction DSL (a separate product): infers one class per transaction file.
 */
package tds.dsl.jvmmodel;

import com.google.inject.Inject;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.common.types.JvmVisibility;
import org.eclipse.xtext.xbase.jvmmodel.AbstractModelInferrer;
import org.eclipse.xtext.xbase.jvmmodel.IJvmDeclaredTypeAcceptor;
import org.eclipse.xtext.xbase.jvmmodel.JvmTypesBuilder;

import tds.dsl.datadictionary.data.DataDict;
import tds.dsl.transaction.Trans;
import tds.dsl.transaction.Transaction;

/**
 * The class, in the default package, is named after the file: a public String field per item of
 * each extended DataDict and a public void method per transaction, its block as body.
 */
public class TransactionJvmModelInferrer extends AbstractModelInferrer {

	@Inject
	private JvmTypesBuilder builder;

	@Override
	public void _infer(EObject model, IJvmDeclaredTypeAcceptor acceptor, boolean isPreIndexingPhase) {
		Transaction transaction = (Transaction) model;
		String name = model.eResource().getURI().trimFileExtension().lastSegment();
		acceptor.accept(builder.toClass(transaction, name), type -> {
			// Resolving the DataDicts here puts an unresolved one in the resource's errors.
			for (DataDict dict : transaction.getSuperType()) {
				for (String item : dict.getItems()) {
					type.getMembers().add(builder.toField(transaction, item,
							_typeReferenceBuilder.typeRef(String.class),
							field -> field.setVisibility(JvmVisibility.PUBLIC)));
				}
			}
			for (Trans trans : transaction.getTrans()) {
				type.getMembers().add(builder.toMethod(trans, trans.getName(),
						_typeReferenceBuilder.typeRef(void.class), method -> builder.setBody(method, trans.getBody())));
			}
		});
	}
}
