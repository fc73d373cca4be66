// Stand-in for the GIS engine's route leg (com.galnovan, not available): length in km, the polylines followed
// on the road network and the dashed connectors from the picked points onto the network.
package com.galnovan.vo;

public class ShortPath {
	private double length;
	private Coord[][] realline;
	private Coord[][] dashedline;

	public ShortPath(double length, Coord[][] realline, Coord[][] dashedline) {
		this.length = length;
		this.realline = realline;
		this.dashedline = dashedline;
	}

	public double getLength() {
		return length;
	}

	public Coord[][] getRealline() {
		return realline;
	}

	public Coord[][] getDashedline() {
		return dashedline;
	}
}
