// Stand-in for the GIS engine's feature classification entry (com.galnovan, not available): small code and name,
// the geometry type of the class, its drawing colour and whether its lines belong to the road network.
package com.galnovan.vo;

public class ClassInfo {
	private long smallCode;
	private String smallName = "";
	private FeatureType featureType;
	private int color;
	private boolean road;

	public ClassInfo(long smallCode, String smallName, FeatureType featureType, int color, boolean road) {
		this.smallCode = smallCode;
		this.smallName = smallName;
		this.featureType = featureType;
		this.color = color;
		this.road = road;
	}

	public long getSmallCode() {
		return smallCode;
	}

	public String getSmallName() {
		return smallName;
	}

	public FeatureType getFeatureType() {
		return featureType;
	}

	public int getColor() {
		return color;
	}

	public boolean isRoad() {
		return road;
	}
}
