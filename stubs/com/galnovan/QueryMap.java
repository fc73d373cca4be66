// Stand-in for the GIS engine's map index queries (com.galnovan, not available): which map covers a point, and a
// text for where a point is ("<areas it lies in><nearest named place or road>附近").
package com.galnovan;

import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;
import com.galnovan.vo.MapInfo;

import java.util.ArrayList;

public class QueryMap {
	/** Places and roads further away than this (km) are not named in a location text. */
	private static final double NEAR_KM = 1.0;

	QueryMap() {
	}

	/**
	 * The smallest map whose data covers the point.
	 */
	public MapInfo findMapByCoord(Coord c) throws JGISException {
		synchronized (MapStore.LOCK) {
			MapInfo map = MapStore.get().findMapByCoord(c);
			if (map == null) {
				throw new JGISException("没有包含坐标(" + c.getX() + "," + c.getY() + ")的地图");
			}
			return map;
		}
	}

	public String getLocationDesc(Coord c) throws JGISException {
		synchronized (MapStore.LOCK) {
			MapInfo map = MapStore.get().findMapByCoord(c);
			if (map == null) {
				return "不在地图范围内";
			}
			// a plane in km around the point: x = east, y = north
			double kx = Math.PI / 180.0 * 6371.0 * Math.cos(Math.toRadians(c.getY()));
			double ky = Math.PI / 180.0 * 6371.0;
			ArrayList areas = new ArrayList();
			Feature nearest = null;
			double nearestKm = NEAR_KM;
			ArrayList features = map.getFeatures();
			for (int i = 0; i < features.size(); i++) {
				Feature f = (Feature) features.get(i);
				int type = f.getFeatureType().getValue();
				Coord[][] parts = type == 0 ? new Coord[][] { { f.getMarkLoc() } } : f.getParts();
				double[][] km = new double[parts.length][];
				for (int j = 0; j < parts.length; j++) {
					km[j] = new double[2 * parts[j].length];
					for (int k = 0; k < parts[j].length; k++) {
						km[j][2 * k] = (parts[j][k].getX() - c.getX()) * kx;
						km[j][2 * k + 1] = (parts[j][k].getY() - c.getY()) * ky;
					}
				}
				if (type == 2) {
					if (Search.containsPoint(km, 0, 0)) {
						areas.add(f);
					}
				} else if (f.getName().length() > 0) {
					double d = Search.distance(km, type, 0, 0);
					if (d < nearestKm) {
						nearest = f;
						nearestKm = d;
					}
				}
			}
			StringBuffer text = new StringBuffer();
			// larger areas first: district before park
			while (areas.size() > 0) {
				Feature largest = (Feature) areas.get(0);
				for (int i = 1; i < areas.size(); i++) {
					Feature f = (Feature) areas.get(i);
					if (f.getBox().getWidth() * f.getBox().getHeight() > largest.getBox().getWidth()
							* largest.getBox().getHeight()) {
						largest = f;
					}
				}
				areas.remove(largest);
				text.append(largest.getName());
			}
			if (text.length() == 0) {
				text.append(map.getDesc());
			}
			if (nearest != null) {
				text.append(nearest.getName()).append("附近");
			}
			return text.toString();
		}
	}
}
