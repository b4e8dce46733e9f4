// Stand-in for the storage service's messages: the matching documents, each a DOM Element holding its JSON as text.
package fr.belmerix.gind.storage;

import java.util.ArrayList;
import java.util.List;

public class GJaxbQueryResponse {

	private List<Object> any;

	public List<Object> getAny() {
		if (any == null) {
			any = new ArrayList<Object>();
		}
		return any;
	}
}
