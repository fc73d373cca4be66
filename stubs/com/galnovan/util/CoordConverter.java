// Stand-in for the GIS engine's coordinate conversions (com.galnovan, not available): the linear mapping between
// the pixels of an image (origin top-left, y down) and the map extent it shows.
package com.galnovan.util;

import com.galnovan.vo.Coord;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;

public final class CoordConverter {
	private CoordConverter() {
	}

	public static Coord toCoord(short px, short py, MapExtent ext, ImageExtent img) {
		double x = ext.getWest() + px * ext.getWidth() / img.getWidth();
		double y = ext.getNorth() - py * ext.getHeight() / img.getHeight();
		return new Coord(x, y);
	}

	public static int[] mapToScreen(double x, double y, MapExtent ext, ImageExtent img) {
		int px = (int) Math.round((x - ext.getWest()) / ext.getWidth() * img.getWidth());
		int py = (int) Math.round((ext.getNorth() - y) / ext.getHeight() * img.getHeight());
		return new int[] { px, py };
	}

	public static double toMapLength(int pixels, MapExtent ext, ImageExtent img) {
		return pixels * ext.getWidth() / img.getWidth();
	}
}
