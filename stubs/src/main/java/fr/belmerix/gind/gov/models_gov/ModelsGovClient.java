// Stand-in for the models service's client. The service is a server that can't be had here: each call it
// receives is printed on standard output instead, so that a run shows what was published or removed.
package fr.belmerix.gind.gov.models_gov;

import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPoint;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;

public class ModelsGovClient implements ModelsGov {

	/**
	 * The address is not used: nothing is sent anywhere.
	 */
	public static ModelsGov createClient(String address) {
		return new ModelsGovClient();
	}

	public void publishSyncModel(GJaxbPublishSyncModel request) {
		print("publishSyncModel", request);
	}

	public void removeSyncModel(GJaxbPublishSyncModel request) {
		print("removeSyncModel", request);
	}

	private void print(String operation, GJaxbPublishSyncModel request) {
		System.out.println("models: " + operation + " " + request.getSelectedKnowledgeSpace().getCollaborationName() + "/"
				+ request.getSelectedKnowledgeSpace().getKnowledgeName() + " labels " + request.getPublishOptions().getLabel());
		for (GJaxbNode node : request.getGenericModel().getNode()) {
			StringBuilder line = new StringBuilder("models:   node " + node.getId());
			for (GJaxbProperty property : node.getProperty()) {
				line.append(" ").append(property.getName()).append("=").append(property.getValue());
			}
			if (node.isSetGeolocation() && node.getGeolocation().getItemView().get(0).isSetPoint()) {
				line.append(" point ").append(text(node.getGeolocation().getItemView().get(0).getPoint()));
			}
			if (node.isSetGeolocation() && node.getGeolocation().getItemView().get(0).isSetPolyline()) {
				line.append(" polyline");
				for (GJaxbPoint point : node.getGeolocation().getItemView().get(0).getPolyline().getPoint()) {
					line.append(" ").append(text(point));
				}
			}
			System.out.println(line);
		}
		for (GJaxbEdge edge : request.getGenericModel().getEdge()) {
			System.out.println("models:   edge " + edge.getId());
		}
	}

	private static String text(GJaxbPoint point) {
		return point.getLatitude() + "," + point.getLongitude();
	}
}
