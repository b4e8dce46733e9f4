/*
 * Tests the engine from the outside. Each test captures standard output, where the ModelsGovClient
 * shown prints every request it receives, and checks what reached it.
 */
package fr.belmerix.gind.io.interpretation.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class InterpretationEngineTest {

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Kept so that restore can put the real stream back after each test.
	 */
	private final PrintStream stdout = System.out;

	@Before
	public void capture() {
		// Autoflush puts each println in the buffer before the assertions read it.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	@Test
	public void eventFilesGoToTheInterpretorOfTheirConcept() throws Exception {
		// Paths are relative to the working directory. If either event file threw, main would call
		// System.exit and end the test run.
		InterpretationEngine.main(new String[] { "stubs/settings.properties", "stubs/events/start-event.json", "stubs/events/human-task.json" });
		// (?s) lets .* cross lines, while [^\n]* keeps the properties and the point on the node's
		// own line.
		assertTrue(out.toString().matches("(?s).*node start-1 [^\n]* point 45.764,4.8357\n.*"));
		assertTrue(out.toString().matches("(?s).*node task-1 [^\n]* polyline 45.764,4.8357 45.765,4.836 45.7662,4.8375\n.*"));
	}

	@Test
	public void eventsThatNoInterpretorTakes() throws Exception {
		InterpretationEngine engine = new InterpretationEngine(Map.of("storage", "stubs/storage", "models", "models"));
		String event = "{\"action\":\"addNode\",\"collaboration\":\"c\",\"knowledgeSpace\":\"k\",\"node\":{\"id\":\"n1\"},\"concept\":";
		// Each call must return false, either because no interpretor has the concept or because
		// node n1, which has no properties, is refused. Both refusals are written to standard
		// error, which is not captured.
		assertFalse(engine.interpret(new JSONObject(event + "\"{http://fr.belmerix.gind/collaborative-model}HumanTask\"}")));
		assertFalse(engine.interpret(new JSONObject(event + "\"{http://fr.belmerix.gind/collaborative-model}Gateway\"}")));
		// Nothing may reach the models client for a refused event.
		assertFalse(out.toString().contains("models:"));
	}
}
