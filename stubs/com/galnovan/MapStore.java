// Stand-in for the GIS engine's map catalogue (com.galnovan, not available): the maps are plain UTF-8 text files
// in a folder (system property jgis.mapdir, default "maps" in the working directory):
//   index.txt    name|list text|description|file          one line per map, in list order (the first is the default)
//   classes.txt  small code|name|type|#rrggbb|road           type 0 point, 1 line, 2 polygon; road 1 = part of
//                                                             the road network used for shortest paths
//   <file>       P|id|class|name|lon lat                     a point
//                L|id|class|name|lon lat;lon lat;...         a line, parts separated by "/"
//                A|id|class|name|lon lat;lon lat;...         a polygon
// Lines starting with # are comments. The catalogue is read once and shared by all sessions; saveMap writes the
// changed maps back. One lock (LOCK) guards all engine state: the engine is called from several threads.
package com.galnovan;

import com.galnovan.vo.ClassInfo;
import com.galnovan.vo.Coord;
import com.galnovan.vo.Feature;
import com.galnovan.vo.FeatureType;
import com.galnovan.vo.MapExtent;
import com.galnovan.vo.MapInfo;
import com.galnovan.vo.MapName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

final class MapStore {
	static final Object LOCK = new Object();

	private static MapStore store = null;

	private File dir;
	private ArrayList maps = new ArrayList();
	private ArrayList classes = new ArrayList();

	private MapStore(File dir) throws JGISException {
		this.dir = dir;
		String[] lines = readLines(new File(dir, "classes.txt"));
		for (int i = 0; i < lines.length; i++) {
			String[] f = lines[i].split("\\|");
			classes.add(new ClassInfo(Long.parseLong(f[0].trim()), f[1].trim(),
					FeatureType.valueOf(Integer.parseInt(f[2].trim())), Integer.parseInt(f[3].trim().substring(1), 16),
					f.length > 4 && f[4].trim().equals("1")));
		}
		lines = readLines(new File(dir, "index.txt"));
		for (int i = 0; i < lines.length; i++) {
			String[] f = lines[i].split("\\|");
			MapInfo map = new MapInfo(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim());
			readMap(map);
			maps.add(map);
		}
		if (maps.size() == 0) {
			throw new JGISException("地图索引中没有地图: " + new File(dir, "index.txt"));
		}
	}

	static MapStore get() throws JGISException {
		synchronized (LOCK) {
			if (store == null) {
				File dir = new File(System.getProperty("jgis.mapdir", "maps"));
				try {
					store = new MapStore(dir);
				} catch (RuntimeException e) {
					throw new JGISException("地图文件格式错误: " + dir, e);
				}
			}
			return store;
		}
	}

	MapName[] getMapList() {
		MapName[] names = new MapName[maps.size()];
		for (int i = 0; i < names.length; i++) {
			MapInfo map = (MapInfo) maps.get(i);
			names[i] = new MapName(map.getName(), map.getAlias(), map.getDesc());
		}
		return names;
	}

	MapInfo getMap(String name) throws JGISException {
		for (int i = 0; i < maps.size(); i++) {
			MapInfo map = (MapInfo) maps.get(i);
			if (map.getName().equals(name)) {
				return map;
			}
		}
		throw new JGISException("没有这个地图: " + name);
	}

	ClassInfo[] getClassInfos() {
		return (ClassInfo[]) classes.toArray(new ClassInfo[classes.size()]);
	}

	ClassInfo getClassInfo(long smallCode) {
		for (int i = 0; i < classes.size(); i++) {
			ClassInfo info = (ClassInfo) classes.get(i);
			if (info.getSmallCode() == smallCode) {
				return info;
			}
		}
		return null;
	}

	/**
	 * The smallest map whose data extent contains the point, or null.
	 */
	MapInfo findMapByCoord(Coord c) {
		MapInfo found = null;
		double foundArea = Double.MAX_VALUE;
		for (int i = 0; i < maps.size(); i++) {
			MapInfo map = (MapInfo) maps.get(i);
			MapExtent e = map.getDataExtent();
			double area = e.getWidth() * e.getHeight();
			if (c.getX() >= e.getWest() && c.getX() <= e.getEast() && c.getY() >= e.getSouth()
					&& c.getY() <= e.getNorth() && area < foundArea) {
				found = map;
				foundArea = area;
			}
		}
		return found;
	}

	/**
	 * Writes every changed map back to its file.
	 */
	void save() throws JGISException {
		for (int i = 0; i < maps.size(); i++) {
			MapInfo map = (MapInfo) maps.get(i);
			if (map.isDirty()) {
				writeMap(map);
				map.setDirty(false);
			}
		}
	}

	private void readMap(MapInfo map) throws JGISException {
		String[] lines = readLines(new File(dir, map.getFile()));
		for (int i = 0; i < lines.length; i++) {
			String[] f = lines[i].split("\\|");
			FeatureType type = f[0].trim().equals("P") ? FeatureType.POINTFEATURE
					: f[0].trim().equals("L") ? FeatureType.LINEFEATURE : FeatureType.POLYGONFEATURE;
			Feature feature = new Feature(Long.parseLong(f[1].trim()), f[3].trim(), (short) type.getValue(),
					Long.parseLong(f[2].trim()), type);
			String[] parts = f[4].trim().split("/");
			if (type == FeatureType.POINTFEATURE) {
				feature.setMarkLoc(parseCoords(parts[0])[0]);
			} else {
				Coord[] first = parseCoords(parts[0]);
				feature.setCoords(first);
				if (parts.length > 1) {
					Feature[] related = new Feature[parts.length];
					for (int j = 0; j < parts.length; j++) {
						related[j] = new Feature(feature.getId(), feature.getName(), (short) type.getValue(),
								feature.getClassId(), type);
						related[j].setCoords(j == 0 ? first : parseCoords(parts[j]));
					}
					feature.setRelatedFeatures(related);
				}
				feature.setMarkLoc(labelAnchor(first, type));
			}
			map.getFeatures().add(feature);
		}
	}

	private void writeMap(MapInfo map) throws JGISException {
		File file = new File(dir, map.getFile());
		File temp = new File(dir, map.getFile() + ".tmp");
		try {
			PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(temp), "UTF-8"));
			try {
				out.println("# " + map.getDesc());
				ArrayList features = map.getFeatures();
				for (int i = 0; i < features.size(); i++) {
					Feature feature = (Feature) features.get(i);
					int type = feature.getFeatureType().getValue();
					StringBuffer line = new StringBuffer(type == 0 ? "P" : type == 1 ? "L" : "A");
					line.append('|').append(feature.getId()).append('|').append(feature.getClassId());
					line.append('|').append(feature.getName().replace('|', '｜')).append('|');
					Coord[][] parts = type == 0 ? new Coord[][] { { feature.getMarkLoc() } } : feature.getParts();
					for (int j = 0; j < parts.length; j++) {
						for (int k = 0; k < parts[j].length; k++) {
							line.append(k == 0 ? (j == 0 ? "" : "/") : ";");
							line.append(parts[j][k].getX()).append(' ').append(parts[j][k].getY());
						}
					}
					out.println(line);
				}
			} finally {
				out.close();
			}
			if (!temp.renameTo(file)) {
				throw new IOException("无法替换地图文件 " + file);
			}
		} catch (IOException e) {
			throw new JGISException("保存地图失败: " + map.getName(), e);
		}
	}

	private static Coord[] parseCoords(String text) {
		String[] pairs = text.trim().split(";");
		Coord[] coords = new Coord[pairs.length];
		for (int i = 0; i < pairs.length; i++) {
			String[] xy = pairs[i].trim().split("\\s+");
			coords[i] = new Coord(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
		}
		return coords;
	}

	/**
	 * Where the name of a line (its middle vertex) or a polygon (the mean of its vertices) is drawn.
	 */
	private static Coord labelAnchor(Coord[] coords, FeatureType type) {
		if (type == FeatureType.LINEFEATURE) {
			return coords[coords.length / 2];
		}
		double x = 0, y = 0;
		for (int i = 0; i < coords.length; i++) {
			x += coords[i].getX();
			y += coords[i].getY();
		}
		return new Coord(x / coords.length, y / coords.length);
	}

	private static String[] readLines(File file) throws JGISException {
		ArrayList lines = new ArrayList();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
						lines.add(line);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new JGISException("无法读取地图文件 " + file, e);
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}
}
