// Stand-in for the distance matrices' data: an identified point.
package fr.belmerix.gind.distancetimeMatrix.data;

public class GJaxbLocalization {

	private String id;
	private GJaxbPoint point;

	public void setId(String id) {
		this.id = id;
	}

	public GJaxbPoint getPoint() {
		return point;
	}

	public void setPoint(GJaxbPoint point) {
		this.point = point;
	}
}
