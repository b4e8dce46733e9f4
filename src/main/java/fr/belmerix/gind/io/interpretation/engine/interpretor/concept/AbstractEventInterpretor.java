/*
 * Gives event nodes a map position before they are published or updated in a knowledge space. On
 * add or update, the node's maple_events property is parsed, the eventId of its first entry is
 * looked up among stored primitive events, and the latitude and longitude of the matching
 * zone_event are written as a point on the node's first geolocation item view. Added nodes are
 * then published as a one-node generic model through the models client, with labels taken from the
 * event context. Updates pass to the inherited handler after the point is set, and removals and
 * edge changes go straight to the inherited handlers. The storage client is built lazily from the
 * context's "storage" entry and cached, so the context must be set before any node is handled.
 */
package fr.belmerix.gind.io.interpretation.engine.interpretor.concept;

import fr.belmerix.gind.commons.gis.DistanceTimeMatrix;
import fr.belmerix.gind.gov.models_gov.GJaxbPublishOptions;
import fr.belmerix.gind.gov.models_gov.GJaxbPublishSyncModel;
import fr.belmerix.gind.gov.models_gov.GJaxbSelectedKnowledgeSpace;
import fr.belmerix.gind.io.interpretation.engine.interpretor.DefaultInterpretor;
import fr.belmerix.gind.marshaller.AbstractJaxbObject;
import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbGenericModel;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPoint;
import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;
import fr.belmerix.gind.storage.GJaxbQuery;
import fr.belmerix.gind.storage.GJaxbQueryResponse;
import fr.belmerix.gind.storage.client.StorageClient;
import fr.gind.emac.storage.Fault;
import fr.gind.emac.storage.Storage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

public abstract class AbstractEventInterpretor extends DefaultInterpretor {

	/**
	 * Cached storage client; it stays null until getStorageClient first builds it.
	 */
	private Storage storage = null;
	private DistanceTimeMatrix matrix = null;
	
	
	private static String METRIC_SYSTEM_PROPERTY_TEMPLATE = "[{\"unit\":\"##UNIT##\", \"measure\":\"METRIC_SYSTEM\", \"uncertainlyMethod\":\"RANGES\",\"value\":\"##VALUE##\",\"uncertainlyMode\":\"PRECISE\"}]";

	/********************************************************************************************************************************************************************************************************/

	
	public AbstractEventInterpretor() throws Exception {
		super();
	}

	@Override
	public void setContext(Map<String, Object> context) throws Exception {
		// No setup is done here; the storage client is built later, on first use.
		super.setContext(context);
	}

	/********************************************************************************************************************************************************************************************************/

	public Storage getStorageClient() throws Exception {
		if (this.storage == null) {
			// toString is called on the looked-up value, so a context without a "storage" entry
			// throws NullPointerException here.
			String storageAddress = this.context.get("storage").toString();
			// Built once and reused by every later query this interpretor makes.
			this.storage = StorageClient.createClient(storageAddress);
		}
		return this.storage;
	}
	
	/********************************************************************************************************************************************************************************************************/

	public boolean isAbleToInterpret(AbstractJaxbObject model) {
		// only nodes carrying the maple_knowledgeAdded property are interpreted
		if(model instanceof GJaxbNode) { 
			// Any other model type, such as an edge, skips this block and returns false.
			GJaxbNode node = (GJaxbNode)model; 
			if(GenericModelHelper.findProperty("maple_knowledgeAdded" , node.getProperty()) != null) {
				if(Boolean.valueOf(GenericModelHelper.findProperty("maple_knowledgeAdded" , node.getProperty()).getValue()) != null) {
				return true;
				}
			}
		
		
		}
		return false;
	}

	/********************************************************************************************************************************************************************************************************/

	public void addNode(GJaxbNode node, String parentNodeId, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		// The model holds the same node object, so the point added below is part of what gets
		// published.
		GJaxbGenericModel model = new GJaxbGenericModel();
		model.getNode().add(node);
		// Runs before publishing so the published node already carries the event's point; it
		// throws when maple_events is missing, and then nothing is published.
		addMaplePointOnNode(node);

		GJaxbQuery query = new GJaxbQuery();
		query.setCollection("primitive_events");
		query.setQuery("");
		getStorageClient().query(query);

		GJaxbPublishSyncModel request = new GJaxbPublishSyncModel();
		request.setGenericModel(model);
		request.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
		request.getSelectedKnowledgeSpace().setCollaborationName(collaborationName);
		request.getSelectedKnowledgeSpace().setKnowledgeName(knowledgespaceName);
		request.setPublishOptions(new GJaxbPublishOptions());

		// The label entry is text like "[a, b]": brackets and all spaces are stripped and the rest
		// is split on commas, giving the two labels a and b; "[]" yields one empty label.
		if (eventContext.get(new QName("http://fr.belmerix.gind", "label")) != null) {
			request.getPublishOptions().getLabel().addAll(
					Arrays.asList(eventContext.get(new QName("http://fr.belmerix.gind", "label")).replace("[", "").replace("]", "").replace(" ", "").split(",")));
		}

		// Publishes synchronously through the inherited models client.
		getModelsClient().publishSyncModel(request);
	}

	/********************************************************************************************************************************************************************************************************/

	@Override
	public void updateNode(GJaxbNode node, String parentNodeId, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		// The point is set before the inherited update runs, so the update sends the node with its
		// position.
		addMaplePointOnNode(node);
		super.updateNode(node, parentNodeId, collaborationName, knowledgespaceName, eventContext);
	}

	/********************************************************************************************************************************************************************************************************/

	private void addMaplePointOnNode(GJaxbNode node) throws Fault, Exception {
		// The value is expected to be a JSON array whose first element is itself an array of
		// name/value property entries.
		GJaxbProperty mapleEvents = GenericModelHelper.findProperty("maple_events" , node.getProperty());
		// The unchecked exception aborts the calling add or update.
		if(mapleEvents == null) throw new RuntimeException("no maple events property");
		// Only index 0 is read, so any further events in the array have no effect on the position.
		List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(new JSONArray(mapleEvents.getValue()).getJSONArray(0));
		
		// The first event's id is the only key used to find a position.
		String mapleFirstEvent = GenericModelHelper.findProperty("eventId" , props).getValue();
		
		GJaxbQuery query = new GJaxbQuery();
		query.setCollection("primitive_events");
		// Matches stored notifications on the nested zone_event.event_id path; JSONObject.quote
		// escapes the id so quotes in it cannot break the query text.
		query.setQuery("{ \"Notify.NotificationMessage.Message.zone_event.event_id\" : "+JSONObject.quote(mapleFirstEvent)+"}");

		
		GJaxbQueryResponse queryResponse = getStorageClient().query(query);
		
		// Prints the query text to standard output on every call.
		System.out.println("event query : " + query.getQuery());
		
		
		
		
		// With no matching event the node is left as it was and no error is raised.
		if(queryResponse!=null && !queryResponse.getAny().isEmpty()) {
			// Item view 0 is read below, so a missing geolocation is created together with one
			// item view.
			if (node.isSetGeolocation() == false) {
				node.setGeolocation(new GJaxbNode.Geolocation());
				node.getGeolocation().getItemView().add(new GJaxbNode.Geolocation.ItemView());
			}
			// An existing point is kept and overwritten below; a newly created one is also marked
			// with redesign false.
			if (node.getGeolocation().getItemView().get(0).isSetPoint() == false) {
				node.getGeolocation().getItemView().get(0).setPoint(new GJaxbPoint());
				node.getGeolocation().getItemView().get(0).setRedesign(false);
			}

if(!queryResponse.getAny().isEmpty()) {

	// Only the first matching document is used; its element text is the stored notification
	// serialised as JSON.
	Element elmt = (Element) queryResponse.getAny().get(0);
	String json = elmt.getTextContent();
	JSONObject document = new JSONObject(json);
	JSONObject jnotify = document.getJSONObject("Notify");
	
	
	// Path is Notify, then NotificationMessage[0], then Message, then zone_event; a missing key
	// makes org.json throw JSONException.
	JSONObject zoneEvent = jnotify.getJSONArray("NotificationMessage").getJSONObject(0).getJSONObject("Message").getJSONObject("zone_event");
	// getDouble accepts numbers or numeric strings; anything else throws and leaves the point
	// partly set.
	node.getGeolocation().getItemView().get(0).getPoint().setLatitude(zoneEvent.getDouble("latitude"));
	node.getGeolocation().getItemView().get(0).getPoint().setLongitude(zoneEvent.getDouble("longitude"));

}




		}
	}
	
	/********************************************************************************************************************************************************************************************************/
	
	@Override
	public void removeNode(GJaxbNode node, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		// Removal and the edge handlers below need no position, so they only delegate.
		super.removeNode(node, collaborationName, knowledgespaceName, eventContext);
	}

	/********************************************************************************************************************************************************************************************************/

	@Override
	public void addEdge(GJaxbEdge edge, String sourceNodeId, String targetNodeId, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		super.addEdge(edge, sourceNodeId, targetNodeId, collaborationName, knowledgespaceName, eventContext);
	}

	/********************************************************************************************************************************************************************************************************/

	@Override
	public void updateEdge(GJaxbEdge edge, String sourceNodeId, String targetNodeId, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		super.updateEdge(edge, sourceNodeId, targetNodeId, collaborationName, knowledgespaceName, eventContext);
	}

	/********************************************************************************************************************************************************************************************************/
	
	@Override
	public void removeEdge(GJaxbEdge edge, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		super.removeEdge(edge, collaborationName, knowledgespaceName, eventContext);
	}
}
