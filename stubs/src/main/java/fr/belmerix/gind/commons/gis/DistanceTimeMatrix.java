// Stand-in for the platform's distance matrix: distances are computed on the WGS84 ellipsoid by GeographicLib.
package fr.belmerix.gind.commons.gis;

import fr.belmerix.gind.distancetimeMatrix.data.GJaxbLocalization;
import net.sf.geographiclib.Geodesic;

public class DistanceTimeMatrix {

	/**
	 * The distance in metres between the two points.
	 */
	public double findDistance(GJaxbLocalization departure, GJaxbLocalization destination) {
		return Geodesic.WGS84.Inverse(departure.getPoint().getLatitude(), departure.getPoint().getLongitude(),
				destination.getPoint().getLatitude(), destination.getPoint().getLongitude()).s12;
	}
}
