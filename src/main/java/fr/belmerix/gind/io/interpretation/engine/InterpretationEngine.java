/*
 * Runs a batch of model-change events. main loads a properties file into a context map, builds one
 * engine and hands each remaining argument's JSON file to interpret. The engine holds one instance
 * of each of its three interpretors, and all of them share that map, so state they keep, such as a
 * lazily created models client, lasts across every event of the run. interpret reads the event's
 * concept, action, collaboration and knowledgeSpace keys, plus the optional context, node, edge,
 * parent, source and target keys, then calls the interpretor method the action names. Only
 * exceptions mark a file as failed; an event refused with false leaves the exit status unchanged.
 */
package fr.belmerix.gind.io.interpretation.engine;

import fr.belmerix.gind.io.interpretation.engine.interpretor.DefaultInterpretor;
import fr.belmerix.gind.io.interpretation.engine.interpretor.concept.EndEventInterpretor;
import fr.belmerix.gind.io.interpretation.engine.interpretor.concept.HumanTaskInterpretor;
import fr.belmerix.gind.io.interpretation.engine.interpretor.concept.StartEventInterpretor;
import fr.belmerix.gind.modeler.genericmodel.GJaxbEdge;
import fr.belmerix.gind.modeler.genericmodel.GJaxbNode;
import fr.belmerix.gind.models.generic.modeler.generic_model.GenericModelHelper;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.QName;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start of the interpretation engine. It creates each concept interpretor once, hands it the
 * settings as its context, then gives each event file to the interpretor of its concept.
 * Arguments: a settings file (Java properties), then one or more event files.
 */
public class InterpretationEngine {

	/**
	 * Fixed in size and order by the constructor; the lookup in interpret walks it in this order.
	 */
	private final List<DefaultInterpretor> interpretors;

	/********************************************************************************************************************************************************************************************************/

	public InterpretationEngine(Map<String, Object> context) throws Exception {
		this.interpretors = Arrays.asList(new StartEventInterpretor(), new EndEventInterpretor(), new HumanTaskInterpretor());
		for (DefaultInterpretor interpretor : this.interpretors) {
			// The same map object goes to every interpretor; setContext keeps the reference, so
			// none of them holds its own copy.
			interpretor.setContext(context);
		}
	}

	/********************************************************************************************************************************************************************************************************/

	/**
	 * Hands the event to the interpretor of its concept. When none takes it, says why on standard
	 * error and returns false.
	 */
	public boolean interpret(JSONObject event) throws Exception {
		// The string has the form {namespace}local, for example {namespace}HumanTask. A missing
		// concept key throws a JSONException, which main reports against that file.
		QName concept = QName.valueOf(event.getString("concept"));
		DefaultInterpretor interpretor = null;
		// The loop does not stop at a match, so if two interpretors declared the same concept, the
		// later one in the list would be used.
		for (DefaultInterpretor candidate : this.interpretors) {
			if (candidate.getConcept().equals(concept)) {
				interpretor = candidate;
			}
		}
		// This check comes before action and the other required keys are read, so an event with an
		// unhandled concept is refused even if those keys are missing.
		if (interpretor == null) {
			System.err.println("event not interpreted: no interpretor for the concept " + concept);
			return false;
		}

		String action = event.getString("action");
		String collaborationName = event.getString("collaboration");
		String knowledgespaceName = event.getString("knowledgeSpace");
		Map<QName, String> eventContext = new HashMap<QName, String>();
		// A missing context gives an empty map. Keys are parsed as QNames too, so labels reach
		// createRequest only when the key carries the namespace and local part it looks up.
		JSONObject jcontext = event.optJSONObject("context", new JSONObject());
		for (String key : jcontext.keySet()) {
			eventContext.put(QName.valueOf(key), jcontext.getString(key));
		}

		GJaxbNode node = null;
		if (event.has("node")) {
			// Only the id and the properties of the JSON node are copied; property defaults to an
			// empty array.
			node = new GJaxbNode();
			node.setId(event.getJSONObject("node").getString("id"));
			node.getProperty().addAll(GenericModelHelper.convertJSONArrayToPropertyList(event.getJSONObject("node").optJSONArray("property", new JSONArray())));
		}
		// Only actions ending in Node are checked, with node null when the event has none; edge
		// actions reach the interpretor unchecked. Because this check runs before the switch, an
		// unknown action such as moveNode that the check refuses returns false instead of
		// throwing.
		if (action.endsWith("Node") && !interpretor.isAbleToInterpret(node)) {
			System.err.println("event not interpreted: the node is not interpretable as " + concept);
			return false;
		}
		GJaxbEdge edge = null;
		// An edge carries only its id; source and target travel as separate strings.
		if (event.has("edge")) {
			edge = new GJaxbEdge();
			edge.setId(event.getJSONObject("edge").getString("id"));
		}

		switch (action) {
		case "addNode":
			// parent, source and target are null when the event lacks them.
			interpretor.addNode(node, event.optString("parent", null), collaborationName, knowledgespaceName, eventContext);
			break;
		case "updateNode":
			interpretor.updateNode(node, event.optString("parent", null), collaborationName, knowledgespaceName, eventContext);
			break;
		case "removeNode":
			interpretor.removeNode(node, collaborationName, knowledgespaceName, eventContext);
			break;
		case "addEdge":
			interpretor.addEdge(edge, event.optString("source", null), event.optString("target", null), collaborationName, knowledgespaceName, eventContext);
			break;
		case "updateEdge":
			interpretor.updateEdge(edge, event.optString("source", null), event.optString("target", null), collaborationName, knowledgespaceName, eventContext);
			break;
		case "removeEdge":
			interpretor.removeEdge(edge, collaborationName, knowledgespaceName, eventContext);
			break;
		default:
			throw new IllegalArgumentException("unknown action " + action);
		}
		// true means only that the chosen method returned without throwing.
		return true;
	}

	/********************************************************************************************************************************************************************************************************/

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		// args[0] must exist; without it the index exception escapes main. The file is read as
		// UTF-8 text.
		try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
			settings.load(reader);
		}
		Map<String, Object> context = new HashMap<String, Object>();
		// Only string keys with string values are copied. The interpretors look up entries such as
		// models here.
		for (String name : settings.stringPropertyNames()) {
			context.put(name, settings.getProperty(name));
		}
		InterpretationEngine engine = new InterpretationEngine(context);

		boolean failed = false;
		for (int i = 1; i < args.length; i++) {
			// Each file is caught on its own, so one unreadable or failing event does not stop the
			// rest.
			try {
				engine.interpret(new JSONObject(Files.readString(Paths.get(args[i]))));
			} catch (Exception e) {
				System.err.println(args[i] + ": " + e.getMessage());
				failed = true;
			}
		}
		// Exit status 1 if any file threw; otherwise main returns normally.
		if (failed) {
			System.exit(1);
		}
	}
}
