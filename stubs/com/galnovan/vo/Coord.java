// Stand-in for the GIS engine's coordinate value (com.galnovan, not available): a point in map units,
// x = longitude and y = latitude in decimal degrees.
package com.galnovan.vo;

public class Coord {
	private double x;
	private double y;

	public Coord(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
