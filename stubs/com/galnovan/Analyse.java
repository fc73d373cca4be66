// Stand-in for the GIS engine's route analysis (com.galnovan, not available): the road network is made of the
// lines of road classes, cut where they cross; each picked point is joined to its nearest road by a dashed
// connector, and Dijkstra finds the shortest way along the roads between consecutive points.
package com.galnovan;

import com.galnovan.util.CoordConverter;
import com.galnovan.util.GeoUtil;
import com.galnovan.vo.ClassInfo;
import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;
import com.galnovan.vo.MapInfo;
import com.galnovan.vo.ShortPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Analyse {
	private Context context;

	Analyse(Context context) {
		this.context = context;
	}

	/**
	 * One leg per pair of consecutive points, given as pixels of the current view.
	 */
	public ShortPath[] shortCut(short[] xs, short[] ys) throws JGISException {
		synchronized (MapStore.LOCK) {
			MapInfo map = context.openMap();
			MapExtent ext = context.getMapExtent();
			ImageExtent img = context.getImageExtent();
			ArrayList roads = roadSegments(map);
			if (roads.size() == 0) {
				throw new JGISException("地图" + map.getDesc() + "上没有道路");
			}
			ShortPath[] paths = new ShortPath[Math.max(0, xs.length - 1)];
			for (int i = 0; i < paths.length; i++) {
				paths[i] = leg(roads, CoordConverter.toCoord(xs[i], ys[i], ext, img),
						CoordConverter.toCoord(xs[i + 1], ys[i + 1], ext, img));
			}
			return paths;
		}
	}

	private ShortPath leg(ArrayList roads, Coord from, Coord to) throws JGISException {
		Snap start = snap(roads, from);
		Snap end = snap(roads, to);

		// the graph: every road segment, the snapped ones cut at their snap points
		Graph graph = new Graph();
		for (int i = 0; i < roads.size(); i++) {
			Coord[] seg = (Coord[]) roads.get(i);
			ArrayList cuts = new ArrayList();
			if (start.segment == i) {
				cuts.add(start);
			}
			if (end.segment == i) {
				cuts.add(end);
			}
			Collections.sort(cuts, new Comparator() {
				public int compare(Object a, Object b) {
					return Double.compare(((Snap) a).t, ((Snap) b).t);
				}
			});
			Coord last = seg[0];
			for (int j = 0; j < cuts.size(); j++) {
				Coord at = ((Snap) cuts.get(j)).point;
				graph.connect(last, at);
				last = at;
			}
			graph.connect(last, seg[1]);
		}

		ArrayList way = graph.shortestWay(start.point, end.point);
		if (way == null) {
			throw new JGISException("所选地点之间没有连通的道路");
		}
		double length = GeoUtil.distance(from, start.point) + GeoUtil.distance(end.point, to);
		for (int i = 1; i < way.size(); i++) {
			length += GeoUtil.distance((Coord) way.get(i - 1), (Coord) way.get(i));
		}
		Coord[][] real = new Coord[][] { (Coord[]) way.toArray(new Coord[way.size()]) };
		Coord[][] dashed = new Coord[][] { { from, start.point }, { end.point, to } };
		return new ShortPath(length, real, dashed);
	}

	/**
	 * The segments {a, b} of all road lines of the map, cut at the points where they cross each other.
	 */
	private static ArrayList roadSegments(MapInfo map) throws JGISException {
		ArrayList raw = new ArrayList();
		ArrayList features = map.getFeatures();
		for (int i = 0; i < features.size(); i++) {
			Feature f = (Feature) features.get(i);
			ClassInfo info = MapStore.get().getClassInfo(f.getClassId());
			if (f.getFeatureType().getValue() != 1 || info == null || !info.isRoad()) {
				continue;
			}
			Coord[][] parts = f.getParts();
			for (int j = 0; j < parts.length; j++) {
				for (int k = 1; k < parts[j].length; k++) {
					raw.add(new Coord[] { parts[j][k - 1], parts[j][k] });
				}
			}
		}
		// cut points per segment: {t, Coord}, the crossing point computed once and shared by both segments
		ArrayList[] cuts = new ArrayList[raw.size()];
		for (int i = 0; i < cuts.length; i++) {
			cuts[i] = new ArrayList();
		}
		for (int i = 0; i < raw.size(); i++) {
			Coord[] s = (Coord[]) raw.get(i);
			for (int j = i + 1; j < raw.size(); j++) {
				Coord[] r = (Coord[]) raw.get(j);
				double t = Search.crossing(s[0].getX(), s[0].getY(), s[1].getX(), s[1].getY(), r[0].getX(),
						r[0].getY(), r[1].getX(), r[1].getY());
				double u = Search.crossing(r[0].getX(), r[0].getY(), r[1].getX(), r[1].getY(), s[0].getX(),
						s[0].getY(), s[1].getX(), s[1].getY());
				if (t < 0 || u < 0) {
					continue;
				}
				Coord at = t == 0 ? s[0] : t == 1 ? s[1] : u == 0 ? r[0] : u == 1 ? r[1] : new Coord(s[0].getX() + t
						* (s[1].getX() - s[0].getX()), s[0].getY() + t * (s[1].getY() - s[0].getY()));
				cuts[i].add(new Object[] { Double.valueOf(t), at });
				cuts[j].add(new Object[] { Double.valueOf(u), at });
			}
		}
		ArrayList segments = new ArrayList();
		for (int i = 0; i < raw.size(); i++) {
			Coord[] s = (Coord[]) raw.get(i);
			Collections.sort(cuts[i], new Comparator() {
				public int compare(Object a, Object b) {
					return ((Double) ((Object[]) a)[0]).compareTo((Double) ((Object[]) b)[0]);
				}
			});
			Coord last = s[0];
			for (int j = 0; j < cuts[i].size(); j++) {
				Coord at = (Coord) ((Object[]) cuts[i].get(j))[1];
				if (!Graph.key(at).equals(Graph.key(last))) {
					segments.add(new Coord[] { last, at });
					last = at;
				}
			}
			if (!Graph.key(s[1]).equals(Graph.key(last))) {
				segments.add(new Coord[] { last, s[1] });
			}
		}
		return segments;
	}

	/**
	 * The nearest point on the road segments, measured with longitude scaled to ground at that latitude.
	 */
	private static Snap snap(ArrayList roads, Coord c) {
		double k = Math.cos(Math.toRadians(c.getY()));
		Snap best = new Snap();
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < roads.size(); i++) {
			Coord[] s = (Coord[]) roads.get(i);
			double ax = s[0].getX() * k, bx = s[1].getX() * k;
			double d = Search.segmentDistance(c.getX() * k, c.getY(), ax, s[0].getY(), bx, s[1].getY());
			if (d < bestDistance) {
				bestDistance = d;
				best.segment = i;
				best.t = Search.projection(c.getX() * k, c.getY(), ax, s[0].getY(), bx, s[1].getY());
			}
		}
		Coord[] s = (Coord[]) roads.get(best.segment);
		best.point = best.t == 0 ? s[0] : best.t == 1 ? s[1] : new Coord(s[0].getX() + best.t
				* (s[1].getX() - s[0].getX()), s[0].getY() + best.t * (s[1].getY() - s[0].getY()));
		return best;
	}

	private static class Snap {
		int segment;
		double t;
		Coord point;
	}

	/**
	 * Road nodes (by exact coordinates) and the distances between them in km.
	 */
	private static class Graph {
		private HashMap index = new HashMap();
		private ArrayList nodes = new ArrayList();
		private ArrayList edges = new ArrayList();

		static String key(Coord c) {
			return c.getX() + " " + c.getY();
		}

		private int node(Coord c) {
			Integer i = (Integer) index.get(key(c));
			if (i == null) {
				i = Integer.valueOf(nodes.size());
				index.put(key(c), i);
				nodes.add(c);
				edges.add(new ArrayList());
			}
			return i.intValue();
		}

		void connect(Coord a, Coord b) {
			int i = node(a), j = node(b);
			if (i == j) {
				return;
			}
			double d = GeoUtil.distance(a, b);
			((ArrayList) edges.get(i)).add(new double[] { j, d });
			((ArrayList) edges.get(j)).add(new double[] { i, d });
		}

		/**
		 * The nodes of the shortest way (Dijkstra), or null when the two are not connected.
		 */
		ArrayList shortestWay(Coord from, Coord to) {
			int source = node(from), target = node(to);
			int n = nodes.size();
			double[] dist = new double[n];
			int[] prev = new int[dist.length];
			boolean[] done = new boolean[dist.length];
			java.util.Arrays.fill(dist, Double.MAX_VALUE);
			java.util.Arrays.fill(prev, -1);
			dist[source] = 0;
			for (int round = 0; round < n; round++) {
				int u = -1;
				for (int i = 0; i < n; i++) {
					if (!done[i] && dist[i] < Double.MAX_VALUE && (u < 0 || dist[i] < dist[u])) {
						u = i;
					}
				}
				if (u < 0 || u == target) {
					break;
				}
				done[u] = true;
				ArrayList out = (ArrayList) edges.get(u);
				for (int e = 0; e < out.size(); e++) {
					double[] edge = (double[]) out.get(e);
					int v = (int) edge[0];
					if (dist[u] + edge[1] < dist[v]) {
						dist[v] = dist[u] + edge[1];
						prev[v] = u;
					}
				}
			}
			if (dist[target] == Double.MAX_VALUE) {
				return null;
			}
			ArrayList way = new ArrayList();
			for (int v = target; v >= 0; v = prev[v]) {
				way.add(0, nodes.get(v));
			}
			return way;
		}
	}
}
