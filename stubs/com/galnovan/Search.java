// Stand-in for the GIS engine's spatial search (com.galnovan, not available): hit tests in the pixels of the
// session's current view against the features of the open map. Results are copies of the stored features;
// layers is a list of class small codes (Long), null or empty meaning all classes.
package com.galnovan;

import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;

import java.util.ArrayList;

public class Search {
	/** How far from a point or line a click still hits it, in pixels. */
	private static final double TOLERANCE = 5.0;

	private Context context;

	Search(Context context) {
		this.context = context;
	}

	/**
	 * The point nearest to the pixel within the tolerance, else the nearest line, else the smallest polygon
	 * containing the pixel; null when nothing is hit.
	 */
	public Feature searchByCoord(short px, short py) throws JGISException {
		synchronized (MapStore.LOCK) {
			ArrayList features = context.openMap().getFeatures();
			Pixels pixels = new Pixels(context.getMapExtent(), context.getImageExtent());
			for (int type = 0; type <= 2; type++) {
				Feature best = null;
				double bestValue = Double.MAX_VALUE;
				for (int i = 0; i < features.size(); i++) {
					Feature f = (Feature) features.get(i);
					if (f.getFeatureType().getValue() != type) {
						continue;
					}
					double[][] parts = pixels.parts(f);
					double value;
					if (type == 2) {
						value = containsPoint(parts, px, py) ? area(f.getBox()) : Double.MAX_VALUE;
					} else {
						double d = distance(parts, type, px, py);
						value = d <= TOLERANCE ? d : Double.MAX_VALUE;
					}
					if (value < bestValue) {
						best = f;
						bestValue = value;
					}
				}
				if (best != null) {
					return best.copy();
				}
			}
			return null;
		}
	}

	public ArrayList searchByRect(short left, short right, short top, short bottom, ArrayList layers)
			throws JGISException {
		return searchByPolygon(new short[] { left, right, right, left }, new short[] { top, top, bottom, bottom },
				layers);
	}

	public ArrayList searchByCircle(short cx, short cy, short radius, ArrayList layers) throws JGISException {
		synchronized (MapStore.LOCK) {
			ArrayList features = context.openMap().getFeatures();
			Pixels pixels = new Pixels(context.getMapExtent(), context.getImageExtent());
			ArrayList found = new ArrayList();
			for (int i = 0; i < features.size(); i++) {
				Feature f = (Feature) features.get(i);
				int type = f.getFeatureType().getValue();
				double[][] parts = pixels.parts(f);
				if (inLayers(f, layers)
						&& ((type == 2 && containsPoint(parts, cx, cy)) || distance(parts, type, cx, cy) <= radius)) {
					found.add(f.copy());
				}
			}
			return found;
		}
	}

	/**
	 * The features that lie in or cross the polygon of the given pixels.
	 */
	public ArrayList searchByPolygon(short[] xs, short[] ys, ArrayList layers) throws JGISException {
		synchronized (MapStore.LOCK) {
			ArrayList features = context.openMap().getFeatures();
			Pixels pixels = new Pixels(context.getMapExtent(), context.getImageExtent());
			double[] ring = new double[2 * xs.length];
			for (int i = 0; i < xs.length; i++) {
				ring[2 * i] = xs[i];
				ring[2 * i + 1] = ys[i];
			}
			double[][] region = new double[][] { ring };
			ArrayList found = new ArrayList();
			for (int i = 0; i < features.size(); i++) {
				Feature f = (Feature) features.get(i);
				if (inLayers(f, layers) && intersects(pixels.parts(f), f.getFeatureType().getValue(), region)) {
					found.add(f.copy());
				}
			}
			return found;
		}
	}

	private static boolean inLayers(Feature f, ArrayList layers) {
		return layers == null || layers.isEmpty() || layers.contains(Long.valueOf(f.getClassId()));
	}

	private static double area(MapExtent box) {
		return box.getWidth() * box.getHeight();
	}

	// ---- plane geometry on flat coordinate arrays {x0,y0,x1,y1,...}, shared by the engine ----

	/**
	 * Distance from (x,y) to a point (type 0), the polylines (type 1) or the rings' edges (type 2).
	 */
	static double distance(double[][] parts, int type, double x, double y) {
		double best = Double.MAX_VALUE;
		for (int i = 0; i < parts.length; i++) {
			double[] p = parts[i];
			if (p.length == 2) {
				best = Math.min(best, Math.sqrt((p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y)));
			}
			int n = p.length / 2;
			int segments = type == 2 ? n : n - 1;
			for (int j = 0; j < segments; j++) {
				int k = (j + 1) % n;
				best = Math.min(best, segmentDistance(x, y, p[2 * j], p[2 * j + 1], p[2 * k], p[2 * k + 1]));
			}
		}
		return best;
	}

	static double segmentDistance(double x, double y, double ax, double ay, double bx, double by) {
		double t = projection(x, y, ax, ay, bx, by);
		double cx = ax + t * (bx - ax) - x;
		double cy = ay + t * (by - ay) - y;
		return Math.sqrt(cx * cx + cy * cy);
	}

	/**
	 * Where the point nearest to (x,y) lies on the segment a-b, as 0..1.
	 */
	static double projection(double x, double y, double ax, double ay, double bx, double by) {
		double dx = bx - ax, dy = by - ay;
		double len2 = dx * dx + dy * dy;
		if (len2 == 0) {
			return 0;
		}
		return Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / len2));
	}

	/**
	 * Whether (x,y) lies inside the rings (even-odd rule).
	 */
	static boolean containsPoint(double[][] rings, double x, double y) {
		boolean inside = false;
		for (int i = 0; i < rings.length; i++) {
			double[] r = rings[i];
			int n = r.length / 2;
			for (int j = 0, k = n - 1; j < n; k = j++) {
				if ((r[2 * j + 1] > y) != (r[2 * k + 1] > y)
						&& x < (r[2 * k] - r[2 * j]) * (y - r[2 * j + 1]) / (r[2 * k + 1] - r[2 * j + 1]) + r[2 * j]) {
					inside = !inside;
				}
			}
		}
		return inside;
	}

	/**
	 * Where segment a-b crosses segment c-d, as the parameter along a-b (0..1), or -1.
	 */
	static double crossing(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy) {
		double den = (bx - ax) * (dy - cy) - (by - ay) * (dx - cx);
		if (den == 0) {
			return -1;
		}
		double t = ((cx - ax) * (dy - cy) - (cy - ay) * (dx - cx)) / den;
		double u = ((cx - ax) * (by - ay) - (cy - ay) * (bx - ax)) / den;
		return t >= 0 && t <= 1 && u >= 0 && u <= 1 ? t : -1;
	}

	/**
	 * Whether a feature's geometry lies in or crosses the region.
	 */
	static boolean intersects(double[][] parts, int type, double[][] region) {
		for (int i = 0; i < parts.length; i++) {
			double[] p = parts[i];
			if (p.length >= 2 && containsPoint(region, p[0], p[1])) {
				return true;
			}
		}
		if (type == 2 && region[0].length >= 2 && containsPoint(parts, region[0][0], region[0][1])) {
			return true;
		}
		double[] r = region[0];
		int m = r.length / 2;
		for (int i = 0; i < parts.length; i++) {
			double[] p = parts[i];
			int n = p.length / 2;
			int segments = type == 2 ? n : n - 1;
			for (int j = 0; j < segments; j++) {
				int k = (j + 1) % n;
				for (int a = 0; a < m; a++) {
					int b = (a + 1) % m;
					if (crossing(p[2 * j], p[2 * j + 1], p[2 * k], p[2 * k + 1], r[2 * a], r[2 * a + 1], r[2 * b],
							r[2 * b + 1]) >= 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A feature's geometry in the pixels of a view (doubles, not rounded).
	 */
	static class Pixels {
		private double west, north, sx, sy;

		Pixels(MapExtent ext, ImageExtent img) {
			west = ext.getWest();
			north = ext.getNorth();
			sx = img.getWidth() / ext.getWidth();
			sy = img.getHeight() / ext.getHeight();
		}

		double[][] parts(Feature f) {
			Coord[][] parts = f.getFeatureType().getValue() == 0 ? new Coord[][] { { f.getMarkLoc() } } : f.getParts();
			double[][] result = new double[parts.length][];
			for (int i = 0; i < parts.length; i++) {
				result[i] = new double[2 * parts[i].length];
				for (int j = 0; j < parts[i].length; j++) {
					result[i][2 * j] = (parts[i][j].getX() - west) * sx;
					result[i][2 * j + 1] = (north - parts[i][j].getY()) * sy;
				}
			}
			return result;
		}
	}
}
