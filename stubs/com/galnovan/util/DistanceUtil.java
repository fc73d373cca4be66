// Stand-in for the GIS engine's path length (com.galnovan, not available): length of a polyline in km.
package com.galnovan.util;

import com.galnovan.vo.Coord;

import java.util.List;

public final class DistanceUtil {
	private DistanceUtil() {
	}

	public static double pathLength(List coords) {
		double length = 0.0;
		for (int i = 1; i < coords.size(); i++) {
			length += GeoUtil.distance((Coord) coords.get(i - 1), (Coord) coords.get(i));
		}
		return length;
	}
}
