// Stand-in for the platform's registry of distance matrices: one matrix per knowledge space.
package fr.belmerix.gind.commons.gis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GlobalDistanceTimeMatrices {

	private static final Map<String, DistanceTimeMatrix> MATRICES = new ConcurrentHashMap<String, DistanceTimeMatrix>();

	public static DistanceTimeMatrix get(String collaborationName, String knowledgespaceName) {
		return MATRICES.computeIfAbsent(collaborationName + "/" + knowledgespaceName, key -> new DistanceTimeMatrix());
	}
}
