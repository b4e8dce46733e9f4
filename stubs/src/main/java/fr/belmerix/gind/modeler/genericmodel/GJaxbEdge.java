// Stand-in for the platform's generic model: an edge.
package fr.belmerix.gind.modeler.genericmodel;

import fr.belmerix.gind.marshaller.AbstractJaxbObject;

public class GJaxbEdge extends AbstractJaxbObject {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
