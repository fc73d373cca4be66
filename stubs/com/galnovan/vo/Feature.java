// Stand-in for the GIS engine's map feature (com.galnovan, not available): a named point, line or polygon of a
// class. A point lives at its mark location; a line or polygon has vertices (a multi-part line keeps its parts
// as related features) and uses the mark location as its label anchor.
package com.galnovan.vo;

public class Feature {
	private long id;
	private String name = "";
	private short layerId;
	private long classId;
	private FeatureType featureType;
	private Coord markLoc;
	private Coord[] coords;
	private Feature[] relatedFeatures;

	public Feature(long id, String name, short layerId, long classId, FeatureType featureType) {
		this.id = id;
		this.name = name;
		this.layerId = layerId;
		this.classId = classId;
		this.featureType = featureType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public FeatureType getFeatureType() {
		return featureType;
	}

	public Coord getMarkLoc() {
		return markLoc;
	}

	public void setMarkLoc(Coord markLoc) {
		this.markLoc = markLoc;
	}

	public Coord[] getCoords() {
		return coords;
	}

	public void setCoords(Coord[] coords) {
		this.coords = coords;
	}

	public Feature[] getRelatedFeatures() {
		return relatedFeatures;
	}

	public void setRelatedFeatures(Feature[] relatedFeatures) {
		this.relatedFeatures = relatedFeatures;
	}

	/**
	 * The vertex lists of a line or polygon: one per part.
	 */
	public Coord[][] getParts() {
		if (relatedFeatures == null) {
			return coords == null ? new Coord[0][] : new Coord[][] { coords };
		}
		Coord[][] parts = new Coord[relatedFeatures.length][];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = relatedFeatures[i].getCoords();
		}
		return parts;
	}

	public MapExtent getBox() {
		MapExtent box = new MapExtent(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		Coord[][] parts = featureType == FeatureType.POINTFEATURE ? new Coord[][] { { markLoc } } : getParts();
		for (int i = 0; i < parts.length; i++) {
			for (int j = 0; j < parts[i].length; j++) {
				Coord c = parts[i][j];
				box.setWest(Math.min(box.getWest(), c.getX()));
				box.setEast(Math.max(box.getEast(), c.getX()));
				box.setSouth(Math.min(box.getSouth(), c.getY()));
				box.setNorth(Math.max(box.getNorth(), c.getY()));
			}
		}
		return box;
	}

	/**
	 * A copy that callers may change without touching the stored map.
	 */
	public Feature copy() {
		Feature f = new Feature(id, name, layerId, classId, featureType);
		f.markLoc = markLoc;
		f.coords = coords;
		f.relatedFeatures = relatedFeatures;
		return f;
	}

	public boolean equals(Object obj) {
		if (id < 0 || !(obj instanceof Feature)) {
			return this == obj;
		}
		return ((Feature) obj).id == id;
	}

	public int hashCode() {
		return id < 0 ? System.identityHashCode(this) : (int) (id ^ (id >>> 32));
	}
}
