// Stand-in for the GIS engine's measuring tool (com.galnovan, not available): ground length of a polyline.
package com.galnovan;

import com.galnovan.util.CoordConverter;
import com.galnovan.util.GeoUtil;
import com.galnovan.vo.Coord;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;

public class Measure {
	private Context context;

	Measure(Context context) {
		this.context = context;
	}

	/**
	 * The length in km of the polyline through the given pixels of the current view.
	 */
	public float measureLine(short[] xs, short[] ys) throws JGISException {
		synchronized (MapStore.LOCK) {
			context.openMap();
			MapExtent ext = context.getMapExtent();
			ImageExtent img = context.getImageExtent();
			double length = 0.0;
			for (int i = 1; i < xs.length; i++) {
				Coord a = CoordConverter.toCoord(xs[i - 1], ys[i - 1], ext, img);
				Coord b = CoordConverter.toCoord(xs[i], ys[i], ext, img);
				length += GeoUtil.distance(a, b);
			}
			return (float) length;
		}
	}
}
