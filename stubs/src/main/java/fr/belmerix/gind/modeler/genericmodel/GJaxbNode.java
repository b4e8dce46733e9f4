// Stand-in for the platform's generic model: a node, its properties and its geolocation.
package fr.belmerix.gind.modeler.genericmodel;

import java.util.ArrayList;
import java.util.List;

import fr.belmerix.gind.marshaller.AbstractJaxbObject;

public class GJaxbNode extends AbstractJaxbObject {

	private String id;
	private List<GJaxbProperty> property;
	private Geolocation geolocation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<GJaxbProperty> getProperty() {
		if (property == null) {
			property = new ArrayList<GJaxbProperty>();
		}
		return property;
	}

	public Geolocation getGeolocation() {
		return geolocation;
	}

	public void setGeolocation(Geolocation geolocation) {
		this.geolocation = geolocation;
	}

	public boolean isSetGeolocation() {
		return geolocation != null;
	}

	public static class Geolocation {

		private List<ItemView> itemView;

		public List<ItemView> getItemView() {
			if (itemView == null) {
				itemView = new ArrayList<ItemView>();
			}
			return itemView;
		}

		public static class ItemView {

			private GJaxbPoint point;
			private Polyline polyline;
			private Boolean redesign;

			public GJaxbPoint getPoint() {
				return point;
			}

			public void setPoint(GJaxbPoint point) {
				this.point = point;
			}

			public boolean isSetPoint() {
				return point != null;
			}

			public Polyline getPolyline() {
				return polyline;
			}

			public void setPolyline(Polyline polyline) {
				this.polyline = polyline;
			}

			public boolean isSetPolyline() {
				return polyline != null;
			}

			public void setRedesign(Boolean redesign) {
				this.redesign = redesign;
			}

			public static class Polyline {

				private List<GJaxbPoint> point;
				private String strokeColor;
				private String fillColor;
				private Double fillOpacity;
				private Double strokeWidth;
				private Double strokeOpacity;

				public List<GJaxbPoint> getPoint() {
					if (point == null) {
						point = new ArrayList<GJaxbPoint>();
					}
					return point;
				}

				public void setStrokeColor(String strokeColor) {
					this.strokeColor = strokeColor;
				}

				public void setFillColor(String fillColor) {
					this.fillColor = fillColor;
				}

				public void setFillOpacity(Double fillOpacity) {
					this.fillOpacity = fillOpacity;
				}

				public void setStrokeWidth(Double strokeWidth) {
					this.strokeWidth = strokeWidth;
				}

				public void setStrokeOpacity(Double strokeOpacity) {
					this.strokeOpacity = strokeOpacity;
				}
			}
		}
	}
}
