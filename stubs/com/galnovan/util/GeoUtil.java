// Stand-in for the GIS engine's ground distance (com.galnovan, not available): great-circle distance in km.
package com.galnovan.util;

import com.galnovan.vo.Coord;

public final class GeoUtil {
	/** Mean earth radius in km. */
	static final double EARTH_RADIUS = 6371.0;

	private GeoUtil() {
	}

	public static double distance(Coord a, Coord b) {
		double lat1 = Math.toRadians(a.getY());
		double lat2 = Math.toRadians(b.getY());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.getX() - a.getX());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
