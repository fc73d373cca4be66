// Stand-in for the GIS engine's geographic box (com.galnovan, not available): west/south/east/north in degrees.
package com.galnovan.vo;

public class MapExtent {
	private double west;
	private double south;
	private double east;
	private double north;

	public MapExtent() {
	}

	public MapExtent(double west, double south, double east, double north) {
		this.west = west;
		this.south = south;
		this.east = east;
		this.north = north;
	}

	public double getWest() {
		return west;
	}

	public void setWest(double west) {
		this.west = west;
	}

	public double getSouth() {
		return south;
	}

	public void setSouth(double south) {
		this.south = south;
	}

	public double getEast() {
		return east;
	}

	public void setEast(double east) {
		this.east = east;
	}

	public double getNorth() {
		return north;
	}

	public void setNorth(double north) {
		this.north = north;
	}

	public double getWidth() {
		return east - west;
	}

	public double getHeight() {
		return north - south;
	}

	public double getCentX() {
		return (west + east) / 2.0;
	}

	public double getCentY() {
		return (south + north) / 2.0;
	}

	public void expand(double dx, double dy) {
		west -= dx;
		east += dx;
		south -= dy;
		north += dy;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MapExtent)) {
			return false;
		}
		MapExtent e = (MapExtent) obj;
		return west == e.west && south == e.south && east == e.east && north == e.north;
	}

	public int hashCode() {
		long bits = Double.doubleToLongBits(west) ^ Double.doubleToLongBits(south) * 31
				^ Double.doubleToLongBits(east) * 961 ^ Double.doubleToLongBits(north) * 29791;
		return (int) (bits ^ (bits >>> 32));
	}
}
