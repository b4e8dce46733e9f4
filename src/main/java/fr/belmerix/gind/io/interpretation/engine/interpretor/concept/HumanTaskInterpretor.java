/*
 * Rebuilds the path a human agent walked during a task and records its length. On add or update,
 * the node's start and duration properties give a time window. Stored position_event notifications
 * for the node's eui in that window are fetched in date order, and their coordinates replace the
 * points of the polyline on the node's first item view. The distances between consecutive points,
 * looked up in a distance-time matrix, are summed into the node's distance property. Added nodes
 * are then published as a one-node model. The matrix is taken on the first add or update and kept
 * for later calls, and the storage client is built from the context on first use.
 */
package fr.belmerix.gind.io.interpretation.engine.interpretor.concept;

import fr.belmerix.gind.commons.gis.DistanceTimeMatrix;
import fr.belmerix.gind.commons.gis.GlobalDistanceTimeMatrices;
import fr.belmerix.gind.commons.utils.color.ColorHelper;
import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.commons.utils.xml.XMLGregorianCalendarHelper;
import fr.belmerix.gind.distancetimeMatrix.data.GJaxbLocalization;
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

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class HumanTaskInterpretor extends DefaultInterpretor {

	/**
	 * Cached storage client; it stays null until getStorageClient first builds it.
	 */
	private Storage storage = null;
	/**
	 * Taken from the first add or update's collaboration and knowledge space; later calls keep it
	 * even when they name others.
	 */
	private DistanceTimeMatrix matrix = null;
	
	
	/**
	 * Distance value written as a JSON array holding one name/value property list; ##VALUE## and
	 * ##UNIT## are replaced by text when the distance is stored.
	 */
	private static String METRIC_SYSTEM_PROPERTY_TEMPLATE = "[[{\"name\":\"value\",\"value\":\"##VALUE##\"},{\"name\":\"ranges\",\"value\":\"[]\"},{\"name\":\"uncertainlyMode\",\"value\":\"PRECISE\"},{\"name\":\"uncertainlyMethod\",\"value\":\"RANGES\"},{\"name\":\"measure\",\"value\":\"METRIC_SYSTEM\"},{\"name\":\"unit\",\"value\":\"##UNIT##\"}]]";

	/********************************************************************************************************************************************************************************************************/

	public HumanTaskInterpretor() throws Exception {
		super();
	}

	/********************************************************************************************************************************************************************************************************/

	@Override
	public void setContext(Map<String, Object> context) throws Exception {
		// No setup is done here; the storage client is built later, on first use.
		super.setContext(context);
	}

	/********************************************************************************************************************************************************************************************************/

	public Storage getStorageClient() throws Exception {
		if (this.storage == null) {
			// A context without a "storage" entry makes toString throw NullPointerException here.
			String storageAddress = this.context.get("storage").toString();
			this.storage = StorageClient.createClient(storageAddress);
		}
		return this.storage;
	}
	
	/********************************************************************************************************************************************************************************************************/
	
	public QName getConcept() {
		// Names the HumanTask concept in the collaborative-model namespace, as a new QName on each
		// call.
		return new QName("http://fr.belmerix.gind/collaborative-model","HumanTask");
	}
	
	/********************************************************************************************************************************************************************************************************/

	public boolean isAbleToInterpret(AbstractJaxbObject model) {
		// only nodes carrying the maple_knowledgeAdded property are interpreted
		if(model instanceof GJaxbNode) { 
			// Reached only for nodes; edges and other model types return false below.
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
		GJaxbGenericModel model = new GJaxbGenericModel();
		model.getNode().add(node);
		// Fetched before the polyline is built, because the distance sum calls into the matrix.
		if(matrix==null) {
			matrix = GlobalDistanceTimeMatrices.get(collaborationName, knowledgespaceName);	
		}
		// Changes the node in place; the model holds the same object, so the published model
		// carries the new polyline and distance.
		addMaplePolylineOnNode(node);

		GJaxbPublishSyncModel request = new GJaxbPublishSyncModel();
		request.setGenericModel(model);
		request.setSelectedKnowledgeSpace(new GJaxbSelectedKnowledgeSpace());
		request.getSelectedKnowledgeSpace().setCollaborationName(collaborationName);
		request.getSelectedKnowledgeSpace().setKnowledgeName(knowledgespaceName);
		request.setPublishOptions(new GJaxbPublishOptions());

		// Same label parsing as for events: "[a, b]" becomes the labels a and b.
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
		// Same lazy fetch as in addNode, so an update that arrives first also sets the matrix.
		if(matrix==null) {
			matrix = GlobalDistanceTimeMatrices.get(collaborationName, knowledgespaceName);	
		}
		
		// The polyline is rebuilt before the inherited update, so the update sends the new path
		// and distance.
		addMaplePolylineOnNode(node);
		super.updateNode(node, parentNodeId, collaborationName, knowledgespaceName, eventContext);
	}

	/********************************************************************************************************************************************************************************************************/

	private void addMaplePolylineOnNode(GJaxbNode node) throws DatatypeConfigurationException, Fault, Exception {
		// start date
		String start = GenericModelHelper.findProperty("start", node.getProperty()).getValue();
		
		// duration (value-unit)
		JSONArray durationArray = new JSONArray(GenericModelHelper.findProperty("duration", node.getProperty()).getValue()).getJSONArray(0);
		// The first inner array of the duration property becomes name/value properties, from which
		// value and unit are read.
		List<GJaxbProperty> props = GenericModelHelper.convertJSONArrayToPropertyList(durationArray);
		// Parsed as a double and added to the nanosecond, so 1.5 hours adds 1 hour 30 minutes.
		Double duration = Double.parseDouble(GenericModelHelper.findProperty("value", props).getValue());
		// The unit text is compared in lower case below, so "Hours" and "hours" both match.
		String unit = GenericModelHelper.findProperty("unit", props).getValue();
		
		// create date object
		XMLGregorianCalendar startCalendar = XMLGregorianCalendarHelper.getInstance().getNewCalendar(start);
		// Going through an Instant lets the end be reached by adding nanoseconds, which keeps
		// fractional durations exact.
		Instant instant = startCalendar.toGregorianCalendar().getTime().toInstant();
		// The end time is computed in the start date's own zone (the JVM's default when it has none).
		ZonedDateTime startDateTime = instant.atZone(startCalendar.toGregorianCalendar().getTimeZone().toZoneId());
		ZonedDateTime endDateTime = null;
		// Example: 2.5 minutes adds round(2.5 × 60e9) = 150,000,000,000 ns, so a start at 10:00:00
		// ends at 10:02:30.
		if(unit.toLowerCase().equals("minutes")) {
			endDateTime = startDateTime.plusNanos(Math.round(duration * 60e9));
		} else if (unit.toLowerCase().equals("seconds")) {
			endDateTime = startDateTime.plusNanos(Math.round(duration * 1e9));
		} else if (unit.toLowerCase().equals("hours")) {
			endDateTime = startDateTime.plusNanos(Math.round(duration * 3600e9));
		} else {
			// Any other unit aborts the add or update before storage is queried.
			throw new UncheckedException("This unit not supported for now !!! : " +unit);
		}
		// Formatted like the start: with its zone offset, or as a local date-time when it has none.
		String end = endDateTime.format(startCalendar.getTimezone() == DatatypeConstants.FIELD_UNDEFINED ? DateTimeFormatter.ISO_LOCAL_DATE_TIME : DateTimeFormatter.ISO_OFFSET_DATE_TIME);

		// get human agent eui
		String eui = GenericModelHelper.findProperty("eui", node.getProperty()).getValue();
		
		// The query matches position events for this eui whose date_time lies between start and
		// end, both bounds inclusive; JSONObject.quote escapes all three values.
		GJaxbQuery query = new GJaxbQuery();
		query.setCollection("primitive_events");
		query.setQuery(
				"{ \"Notify.NotificationMessage.Message.position_event.eui\" : "+JSONObject.quote(eui)+", \"Notify.NotificationMessage.Message.position_event.date_time\" : { \"$gte\" : "+JSONObject.quote(start)+", \"$lte\" : "+JSONObject.quote(end)+" } }"
		);
		// Ascending date order makes the polyline follow the agent's movement through time.
		query.setSort("{'Notify.NotificationMessage.Message.position_event.date_time': 1}");
		
		GJaxbQueryResponse queryResponse = getStorageClient().query(query);
		// With no position events, any earlier polyline and distance stay as they were and only an
		// error line is printed.
		if(queryResponse!=null && !queryResponse.getAny().isEmpty()) {
			// Item view 0 is read below, so a missing geolocation is created with one item view.
			if (node.isSetGeolocation() == false) {
				node.setGeolocation(new GJaxbNode.Geolocation());
				node.getGeolocation().getItemView().add(new GJaxbNode.Geolocation.ItemView());
			}
			// A new polyline gets one random color for both stroke and fill, plus fixed width and
			// opacities; an existing polyline keeps its styling.
			if (node.getGeolocation().getItemView().get(0).isSetPolyline() == false) {
				node.getGeolocation().getItemView().get(0).setPolyline(new GJaxbNode.Geolocation.ItemView.Polyline());
				node.getGeolocation().getItemView().get(0).setRedesign(false);
				String ranColor = ColorHelper.randomRIOHexaColor();
				node.getGeolocation().getItemView().get(0).getPolyline().setStrokeColor(ranColor);
				node.getGeolocation().getItemView().get(0).getPolyline().setFillColor(ranColor);
				node.getGeolocation().getItemView().get(0).getPolyline().setFillOpacity(0.9);
				node.getGeolocation().getItemView().get(0).getPolyline().setStrokeWidth(5.0);
				node.getGeolocation().getItemView().get(0).getPolyline().setStrokeOpacity(0.9);
			}
			// Old points are cleared so each recomputation replaces the path instead of appending
			// to it.
			node.getGeolocation().getItemView().get(0).getPolyline().getPoint().clear();
			
			// Each stored document becomes one point, added in the sorted order.
			for(Object obj : queryResponse.getAny()) {
				Element elmt = (Element) obj;
				String json = elmt.getTextContent();
				// Prints every raw document and its Notify part to standard output.
				System.out.println(json);
				JSONObject document = new JSONObject(json);
				JSONObject jnotify = document.getJSONObject("Notify");
				System.out.println("jnotify: \n"+ jnotify);
				// Path is Notify, then NotificationMessage[0], then Message, then position_event;
				// a missing key makes org.json throw JSONException.
				JSONObject positionEvent = jnotify.getJSONArray("NotificationMessage").getJSONObject(0).getJSONObject("Message").getJSONObject("position_event");
				GJaxbPoint point = new GJaxbPoint();
				point.setLatitude(positionEvent.getDouble("latitude"));
				point.setLongitude(positionEvent.getDouble("longitude"));
				node.getGeolocation().getItemView().get(0).getPolyline().getPoint().add(point);
			}
			if(!node.getGeolocation().getItemView().get(0).getPolyline().getPoint().isEmpty()) {
				// The distance is the sum over consecutive pairs: points A, B, C give d(A,B) +
				// d(B,C), and a single point gives 0.
				double distance = 0;
				Iterator<GJaxbPoint> it = node.getGeolocation().getItemView().get(0).getPolyline().getPoint().iterator();
				GJaxbPoint startP = it.next();
				int index = 0;
				while(it.hasNext()) {
					GJaxbPoint endP = it.next();
					// Each point is wrapped as a localization, the type the matrix lookup takes.
					GJaxbLocalization departure = createLocalisation(node, startP, index);
					GJaxbLocalization destination = createLocalisation(node, endP, index);
					distance += matrix.findDistance(departure, destination);
					// The end of one leg becomes the start of the next.
					startP = endP;
				}
				
				// The sum is divided by 1000 and written with unit m; a sum of 2500 stores the
				// value "2.5".
				GenericModelHelper.findProperty("distance", node.getProperty(), true).setValue(METRIC_SYSTEM_PROPERTY_TEMPLATE.replace("##UNIT##", "m").replace("##VALUE##", String.valueOf(distance/1000.)));
			}
		} else {
			// Reports the empty result on standard error; the node is still published or updated.
			System.err.println("human task no result found");
		}
	}
	
	/********************************************************************************************************************************************************************************************************/

	private GJaxbLocalization createLocalisation(GJaxbNode node, GJaxbPoint p, int index) {
		// Copies latitude, longitude and altitude into the matrix library's own point type, with
		// an id built from the node id and the index: node n1 with index 0 gives n1_0.
		GJaxbLocalization localization = new GJaxbLocalization();
		localization.setId(node.getId() + "_" + index++);
		localization.setPoint(new fr.belmerix.gind.distancetimeMatrix.data.GJaxbPoint());
		localization.getPoint().setLatitude(p.getLatitude());
		localization.getPoint().setLongitude(p.getLongitude());
		localization.getPoint().setAltitude(p.getAltitude());
		return localization;
	}
	
	/********************************************************************************************************************************************************************************************************/
	
	@Override
	public void removeNode(GJaxbNode node, String collaborationName, String knowledgespaceName, Map<QName, String> eventContext) throws Exception {
		// Removal and the edge handlers below need no path, so they only delegate.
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
