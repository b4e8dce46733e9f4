/*
 * Ties the event interpretor to the EndEvent concept of the collaborative-model namespace.
 */
package fr.belmerix.gind.io.interpretation.engine.interpretor.concept;

import javax.xml.namespace.QName;

public class EndEventInterpretor extends AbstractEventInterpretor {

	public EndEventInterpretor() throws Exception {

	}

	/**
	 * Returns a new QName on each call, so compare results with equals.
	 */
	public QName getConcept() {
		return new QName("http://fr.belmerix.gind/collaborative-model", "EndEvent");
	}

}
