// Stand-in for the communication server's alarm region (com.jcomm, not available; an IDL struct): a rectangle in degrees.
package com.jcomm.termmgr.vo;

public class Region {

	public double east;
	public double west;
	public double north;
	public double south;

	public Region(double east, double west, double north, double south) {
		this.east = east;
		this.west = west;
		this.north = north;
		this.south = south;
	}
}
