// Stand-in for the platform's generic model helpers: finding a node's property, reading properties from JSON.
package fr.belmerix.gind.models.generic.modeler.generic_model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fr.belmerix.gind.modeler.genericmodel.GJaxbProperty;

public class GenericModelHelper {

	public static GJaxbProperty findProperty(String name, List<GJaxbProperty> properties) {
		return findProperty(name, properties, false);
	}

	/**
	 * The property of that name, or null; with create, an empty one is added when there is none.
	 */
	public static GJaxbProperty findProperty(String name, List<GJaxbProperty> properties, boolean create) {
		for (GJaxbProperty property : properties) {
			if (name.equals(property.getName())) {
				return property;
			}
		}
		if (!create) {
			return null;
		}
		GJaxbProperty property = new GJaxbProperty();
		property.setName(name);
		properties.add(property);
		return property;
	}

	/**
	 * Turns [{"name": …, "value": …}, …] into properties; a value that is not a string is kept as its JSON text.
	 */
	public static List<GJaxbProperty> convertJSONArrayToPropertyList(JSONArray array) {
		List<GJaxbProperty> properties = new ArrayList<GJaxbProperty>();
		for (Object item : array) {
			GJaxbProperty property = new GJaxbProperty();
			property.setName(((JSONObject) item).getString("name"));
			property.setValue(((JSONObject) item).optString("value", null));
			properties.add(property);
		}
		return properties;
	}
}
