// Stand-in for the storage service's client. The service is a server that can't be had here: the address is a
// folder on this machine holding one file per collection, <collection>.json, a JSON array of stored documents,
// and queries are answered from it.
package fr.belmerix.gind.storage.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import fr.belmerix.gind.storage.GJaxbQuery;
import fr.belmerix.gind.storage.GJaxbQueryResponse;
import fr.gind.emac.storage.Fault;
import fr.gind.emac.storage.Storage;

public class StorageClient implements Storage {

	private final Path folder;

	private StorageClient(String address) {
		this.folder = Paths.get(address);
	}

	public static Storage createClient(String address) {
		return new StorageClient(address);
	}

	/**
	 * Each filter key is a dotted path; a plain value matches by equality, {"$gte": …, "$lte": …} by range, and an
	 * empty filter matches every document. The sort orders by its first key's path, 1 ascending, -1 descending.
	 */
	public GJaxbQueryResponse query(GJaxbQuery query) throws Fault {
		try {
			JSONArray documents = new JSONArray(Files.readString(folder.resolve(query.getCollection() + ".json")));
			JSONObject filter = new JSONObject(query.getQuery() == null || query.getQuery().isBlank() ? "{}" : query.getQuery());
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object document : documents) {
				if (matches((JSONObject) document, filter)) {
					found.add((JSONObject) document);
				}
			}
			if (query.getSort() != null) {
				JSONObject sort = new JSONObject(query.getSort());
				String path = sort.keys().next();
				int order = sort.getInt(path);
				found.sort((a, b) -> order * compare(first(a, path), first(b, path)));
			}
			Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			GJaxbQueryResponse response = new GJaxbQueryResponse();
			for (JSONObject document : found) {
				Element element = dom.createElement("document");
				element.setTextContent(document.toString());
				response.getAny().add(element);
			}
			return response;
		} catch (IOException | JSONException | ParserConfigurationException e) {
			throw new Fault("query on " + query.getCollection() + " failed: " + e.getMessage(), e);
		}
	}

	private static boolean matches(JSONObject document, JSONObject filter) {
		for (String path : filter.keySet()) {
			Object condition = filter.get(path);
			boolean found = false;
			for (Object value : values(document, path)) {
				if (condition instanceof JSONObject) {
					JSONObject range = (JSONObject) condition;
					found |= (!range.has("$gte") || compare(value, range.get("$gte")) >= 0) && (!range.has("$lte") || compare(value, range.get("$lte")) <= 0);
				} else {
					found |= compare(value, condition) == 0;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The values found at a dotted path, stepping through objects and arrays alike.
	 */
	private static List<Object> values(JSONObject document, String path) {
		List<Object> values = new ArrayList<Object>();
		collect(document, path.split("\\."), 0, values);
		return values;
	}

	private static void collect(Object value, String[] path, int step, List<Object> values) {
		if (value instanceof JSONArray) {
			for (Object item : (JSONArray) value) {
				collect(item, path, step, values);
			}
		} else if (step == path.length) {
			values.add(value);
		} else if (value instanceof JSONObject && ((JSONObject) value).has(path[step])) {
			collect(((JSONObject) value).get(path[step]), path, step + 1, values);
		}
	}

	private static Object first(JSONObject document, String path) {
		List<Object> values = values(document, path);
		return values.isEmpty() ? "" : values.get(0);
	}

	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareTo(b.toString());
	}
}
