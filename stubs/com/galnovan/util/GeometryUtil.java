// Stand-in for the GIS engine's distance-to-degrees conversion (com.galnovan, not available).
package com.galnovan.util;

import com.galnovan.vo.Coord;

public final class GeometryUtil {
	private GeometryUtil() {
	}

	/**
	 * The longitude span in degrees that covers the given km at the latitude of the given point.
	 */
	public static double toLongitudeSpan(Coord at, double km) {
		double kmPerDegree = Math.PI / 180.0 * GeoUtil.EARTH_RADIUS * Math.cos(Math.toRadians(at.getY()));
		return km / kmPerDegree;
	}
}
