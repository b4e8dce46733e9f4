// Stand-in for the models service's messages: the labels a model is published with.
package fr.belmerix.gind.gov.models_gov;

import java.util.ArrayList;
import java.util.List;

public class GJaxbPublishOptions {

	private List<String> label;

	public List<String> getLabel() {
		if (label == null) {
			label = new ArrayList<String>();
		}
		return label;
	}
}
