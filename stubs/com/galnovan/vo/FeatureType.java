// Stand-in for the GIS engine's feature geometry type (com.galnovan, not available): 0 point, 1 line, 2 polygon.
package com.galnovan.vo;

public enum FeatureType {
	POINTFEATURE(0, "点"), LINEFEATURE(1, "线"), POLYGONFEATURE(2, "面");

	private int value;
	private String text;

	private FeatureType(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	public String toString() {
		return text;
	}

	public static FeatureType valueOf(int value) {
		FeatureType[] types = values();
		for (int i = 0; i < types.length; i++) {
			if (types[i].value == value) {
				return types[i];
			}
		}
		throw new IllegalArgumentException("未知的地物类型: " + value);
	}
}
