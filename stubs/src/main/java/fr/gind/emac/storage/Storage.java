// Stand-in for the storage service's interface.
package fr.gind.emac.storage;

import fr.belmerix.gind.storage.GJaxbQuery;
import fr.belmerix.gind.storage.GJaxbQueryResponse;

public interface Storage {

	GJaxbQueryResponse query(GJaxbQuery query) throws Fault;
}
