// Stand-in for the platform's generic model: a model of nodes and edges.
package fr.belmerix.gind.modeler.genericmodel;

import java.util.ArrayList;
import java.util.List;

import fr.belmerix.gind.marshaller.AbstractJaxbObject;

public class GJaxbGenericModel extends AbstractJaxbObject {

	private List<GJaxbNode> node;
	private List<GJaxbEdge> edge;

	public List<GJaxbNode> getNode() {
		if (node == null) {
			node = new ArrayList<GJaxbNode>();
		}
		return node;
	}

	public List<GJaxbEdge> getEdge() {
		if (edge == null) {
			edge = new ArrayList<GJaxbEdge>();
		}
		return edge;
	}
}
