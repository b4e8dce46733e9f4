/*
 * Ties the event interpretor to the StartEvent concept of the collaborative-model namespace.
 */
package fr.belmerix.gind.io.interpretation.engine.interpretor.concept;

import javax.xml.namespace.QName;

public class StartEventInterpretor extends AbstractEventInterpretor {

	public StartEventInterpretor() throws Exception {

	}

	/**
	 * Same namespace as EndEventInterpretor; only the local part differs.
	 */
	public QName getConcept() {
		return new QName("http://fr.belmerix.gind/collaborative-model", "StartEvent");
	}

}
