// Stand-in for the GIS engine's extent tests (com.galnovan, not available).
package com.galnovan.util;

import com.galnovan.vo.Coord;
import com.galnovan.vo.MapExtent;

public final class ExtentUtil {
	private ExtentUtil() {
	}

	public static boolean contains(MapExtent outer, MapExtent inner) {
		return inner.getWest() >= outer.getWest() && inner.getEast() <= outer.getEast()
				&& inner.getSouth() >= outer.getSouth() && inner.getNorth() <= outer.getNorth();
	}

	public static boolean contains(Coord c, MapExtent e) {
		return c.getX() >= e.getWest() && c.getX() <= e.getEast() && c.getY() >= e.getSouth()
				&& c.getY() <= e.getNorth();
	}
}
