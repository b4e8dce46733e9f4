// Stand-in for the platform's generic model: a geographic point.
package fr.belmerix.gind.modeler.genericmodel;

import fr.belmerix.gind.marshaller.AbstractJaxbObject;

public class GJaxbPoint extends AbstractJaxbObject {

	private double latitude;
	private double longitude;
	private double altitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}
}
