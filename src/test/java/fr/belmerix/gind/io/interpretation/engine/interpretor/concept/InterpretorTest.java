/*
 * Tests each concept interpretor directly against a temporary storage folder, whose
 * primitive_events.json holds zone and position notifications. A test gives the interpretor a
 * context with that folder and a models entry, then calls one change method. It then checks what
 * was written into the node itself, such as a geolocation point or polyline or a distance
 * property, and the request that ModelsGovClient printed on the captured standard output.
 */
package fr.belmerix.gind.io.interpretation.engine.interpretor.concept;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import fr.belmerix.gind.commons.utils.lang.UncheckedException;
import fr.belmerix.gind.io.interpretation.engine.interpretor.DefaultInterpretor;
import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.modeler.genericmodel.GJaxbPoint;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InterpretorTest {

	/**
	 * createRequest turns "[a, b]" into the labels a and b, which the client prints back as [a,
	 * b].
	 */
	private static final Map<QName, String> LABELS = Map.of(new QName("http://fr.belmerix.gind", "label"), "[a, b]");
	/**
	 * Two rows, each with one eventId property: z1, then z2. The expected point is that of z1, at
	 * latitude 45.0.
	 */
	private static final String MAPLE_EVENTS = "[[{\"name\":\"eventId\",\"value\":\"z1\"}],[{\"name\":\"eventId\",\"value\":\"z2\"}]]";

	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	/**
	 * JUnit builds a new instance per test, so this holds the default zone from before setUp
	 * changed it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// Zone z1 is at latitude 45.0 and z2 at 46.0. Device w1 has positions at 09:20, 09:00,
		// 09:40 and 09:10, out of time order, and w2 has one at 09:15. A w1 task starting at 09:00
		// for 30 minutes should keep 09:00, 09:10 and 09:20, sorted, and drop 09:40 and the w2
		// position.
		Files.writeString(storage.getRoot().toPath().resolve("primitive_events.json"), "[" + zone("z1", 45.0) + "," + zone("z2", 46.0) + ","
				+ position("w1", "09:20", 45.02) + "," + position("w1", "09:00", 45.0) + "," + position("w1", "09:40", 45.03) + ","
				+ position("w2", "09:15", 44.0) + "," + position("w1", "09:10", 45.01) + "]");
		System.setOut(new PrintStream(out, true));
		// Tasks start in UTC on a host that is not.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		TimeZone.setDefault(zone);
	}

	@Test
	public void startEventAddedGetsThePointOfItsFirstZoneEvent() throws Exception {
		GJaxbNode node = node("maple_events", MAPLE_EVENTS);
		interpretor(new StartEventInterpretor()).addNode(node, "p", "c", "k", LABELS);
		assertPoint(node.getGeolocation().getItemView().get(0).getPoint(), 45.0);
		// The node line lists its properties, then the point from z1, with longitude 4.0 as every
		// notification here has.
		assertTrue(out.toString().contains("models: publishSyncModel c/k labels [a, b]\nmodels:   node n1 maple_events=" + MAPLE_EVENTS + " point 45.0,4.0"));
	}

	@Test
	public void endEventUpdatedGetsThePointOfItsFirstZoneEvent() throws Exception {
		GJaxbNode node = node("maple_events", MAPLE_EVENTS);
		// Updating an end event is expected to geolocate the node before publishing, just as
		// adding a start event does.
		interpretor(new EndEventInterpretor()).updateNode(node, "p", "c", "k", LABELS);
		assertPoint(node.getGeolocation().getItemView().get(0).getPoint(), 45.0);
		assertTrue(out.toString().contains("models: publishSyncModel c/k labels [a, b]\nmodels:   node n1"));
	}

	@Test
	public void humanTaskAddedGetsItsTraceAndDistance() throws Exception {
		GJaxbNode node = task("w1", "minutes");
		interpretor(new HumanTaskInterpretor()).addNode(node, "p", "c", "k", LABELS);
		assertTrace(node);
		assertTrue(out.toString().contains("models: publishSyncModel c/k labels [a, b]"));
	}

	@Test
	public void humanTaskUpdatedGetsItsTraceAndDistance() throws Exception {
		GJaxbNode node = task("w1", "minutes");
		interpretor(new HumanTaskInterpretor()).updateNode(node, "p", "c", "k", LABELS);
		assertTrace(node);
		assertTrue(out.toString().contains("models: publishSyncModel c/k labels [a, b]"));
	}

	@Test
	public void nodesThatCannotBeGeolocated() throws Exception {
		// A start event without maple_events must fail, and so must a task whose duration unit is
		// days.
		assertThrows(RuntimeException.class, () -> interpretor(new StartEventInterpretor()).addNode(node("other", "x"), "p", "c", "k", LABELS));
		assertThrows(UncheckedException.class, () -> interpretor(new HumanTaskInterpretor()).addNode(task("w1", "days"), "p", "c", "k", LABELS));

		GJaxbNode unknown = task("w3", "minutes");
		// A device with no positions is not an error: the node is published without geolocation or
		// distance.
		interpretor(new HumanTaskInterpretor()).addNode(unknown, "p", "c", "k", LABELS);
		assertFalse(unknown.isSetGeolocation());
		assertNull(GenericModelHelper.findProperty("distance", unknown.getProperty()));
	}

	@Test
	public void removalsAndEdgeChangesArePassedOnToTheModelsService() throws Exception {
		GJaxbEdge edge = new GJaxbEdge();
		edge.setId("e1");
		interpretor(new StartEventInterpretor()).removeNode(node(), "c", "k", LABELS);
		interpretor(new HumanTaskInterpretor()).updateEdge(edge, "n1", "n2", "c", "k", LABELS);
		interpretor(new EndEventInterpretor()).removeEdge(edge, "c", "k", Map.of());
		// The node from node() has no properties, so its line ends after the id. The last call has
		// an empty event context, so it shows an empty label list.
		assertTrue(out.toString().contains("models: removeSyncModel c/k labels [a, b]\nmodels:   node n1\n"
				+ "models: publishSyncModel c/k labels [a, b]\nmodels:   edge e1\n"
				+ "models: removeSyncModel c/k labels []\nmodels:   edge e1\n"));
	}

	private <T extends DefaultInterpretor> T interpretor(T interpretor) throws Exception {
		// The same two entries the engine tests use, with storage pointing at this test's folder.
		interpretor.setContext(Map.of("storage", storage.getRoot().toString(), "models", "models"));
		return interpretor;
	}

	private static String zone(String id, double latitude) {
		// Each notification wraps one message. Every zone and position uses longitude 4.0, so only
		// the latitudes differ.
		return "{\"Notify\":{\"NotificationMessage\":[{\"Message\":{\"zone_event\":{\"event_id\":\"" + id + "\",\"latitude\":" + latitude + ",\"longitude\":4.0}}}]}}";
	}

	private static String position(String eui, String time, double latitude) {
		// date_time ends in Z, so the times are UTC whatever the default zone.
		return "{\"Notify\":{\"NotificationMessage\":[{\"Message\":{\"position_event\":{\"eui\":\"" + eui + "\",\"date_time\":\"2026-12-01T" + time
				+ ":00Z\",\"latitude\":" + latitude + ",\"longitude\":4.0}}}]}}";
	}

	private static GJaxbNode node(String... properties) {
		GJaxbNode node = new GJaxbNode();
		node.setId("n1");
		// Arguments are name, value pairs, and an odd count throws. The tests rely on findProperty
		// with true to give a property to set, even on an empty node.
		for (int i = 0; i < properties.length; i += 2) {
			GenericModelHelper.findProperty(properties[i], node.getProperty(), true).setValue(properties[i + 1]);
		}
		return node;
	}

	private static GJaxbNode task(String eui, String unit) {
		// Start at 09:00 UTC and a duration of 30 in the given unit, written as one row of
		// name/value cells.
		return node("eui", eui, "start", "2026-12-01T09:00:00Z", "duration", "[[{\"name\":\"value\",\"value\":\"30\"},{\"name\":\"unit\",\"value\":\"" + unit + "\"}]]");
	}

	private static void assertPoint(GJaxbPoint point, double latitude) {
		// A delta of 0 asks for exact equality.
		assertEquals(latitude, point.getLatitude(), 0);
		assertEquals(4.0, point.getLongitude(), 0);
	}

	/**
	 * The positions of w1 from 09:00 to 09:30, in time order: 0.01 degree of latitude apart, about 1.11 km each.
	 */
	private static void assertTrace(GJaxbNode node) {
		List<GJaxbPoint> points = node.getGeolocation().getItemView().get(0).getPolyline().getPoint();
		assertEquals(3, points.size());
		for (int i = 0; i < 3; i++) {
			// 100. is a double, so i / 100. gives 0.0, 0.01 and 0.02; i / 100 would be integer
			// division and always give 0.
			assertPoint(points.get(i), 45.0 + i / 100.);
		}
		String distance = GenericModelHelper.findProperty("distance", node.getProperty()).getValue();
		// The value cell of the first row must be within 0.01 of 2.22, which absorbs the rounding
		// of the two distances.
		assertEquals(2.22, new JSONArray(distance).getJSONArray(0).getJSONObject(0).getDouble("value"), 0.01);
	}
}
