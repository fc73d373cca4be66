// Stand-in for the GIS engine's session view state (com.galnovan, not available): the open map, the visible
// extent (always with the aspect ratio of the image), the image size, the highlighted features and the features
// being edited (drawn over the stored ones).
package com.galnovan;

import com.galnovan.vo.ClassInfo;
import com.galnovan.vo.Feature;
import com.galnovan.vo.ImageExtent;
import com.galnovan.vo.MapExtent;
import com.galnovan.vo.MapInfo;
import com.galnovan.vo.MapName;

import java.util.ArrayList;

public class Context implements QueryMapInfo {
	// null until a map is opened (the canvas tests for it)
	private String mapName = null;
	private MapInfo currentMap = null;
	private MapExtent mapExtent = null;
	private ImageExtent imageExtent = null;
	private ArrayList highlights = new ArrayList();
	private ArrayList editedFeatures = new ArrayList();

	Context() {
	}

	public String getMapName() {
		synchronized (MapStore.LOCK) {
			return mapName;
		}
	}

	/**
	 * Opens a map and shows it whole; highlights and edited features of the previous map are dropped.
	 */
	public void setMapName(String name) throws JGISException {
		synchronized (MapStore.LOCK) {
			MapInfo map = MapStore.get().getMap(name);
			if (map != currentMap) {
				highlights.clear();
				editedFeatures.clear();
			}
			currentMap = map;
			mapName = name;
			mapExtent = wholeExtent(map, imageExtent);
		}
	}

	public MapInfo getCurrentMap() {
		synchronized (MapStore.LOCK) {
			return currentMap;
		}
	}

	public MapName[] getMapList() throws JGISException {
		synchronized (MapStore.LOCK) {
			return MapStore.get().getMapList();
		}
	}

	public MapExtent getMapExtent() {
		synchronized (MapStore.LOCK) {
			return mapExtent == null ? null : copy(mapExtent);
		}
	}

	/**
	 * Shows the given extent, grown about its centre to the aspect ratio of the image.
	 */
	public void setMapExtent(MapExtent extent) {
		synchronized (MapStore.LOCK) {
			mapExtent = fit(extent, imageExtent, mapExtent);
		}
	}

	public ImageExtent getImageExtent() {
		synchronized (MapStore.LOCK) {
			return imageExtent;
		}
	}

	/**
	 * A new image size keeps the centre and the map units per pixel.
	 */
	public void setImageExtent(ImageExtent image) {
		synchronized (MapStore.LOCK) {
			if (mapExtent != null && imageExtent != null) {
				double res = mapExtent.getWidth() / imageExtent.getWidth();
				double halfW = res * image.getWidth() / 2.0;
				double halfH = res * image.getHeight() / 2.0;
				mapExtent = new MapExtent(mapExtent.getCentX() - halfW, mapExtent.getCentY() - halfH,
						mapExtent.getCentX() + halfW, mapExtent.getCentY() + halfH);
			} else if (mapExtent != null) {
				mapExtent = fit(mapExtent, image, null);
			}
			imageExtent = image;
		}
	}

	/**
	 * Replaces the highlighted features; null clears them.
	 */
	public void setFeatures(ArrayList features) {
		synchronized (MapStore.LOCK) {
			highlights.clear();
			if (features != null) {
				highlights.addAll(features);
			}
		}
	}

	public void addFeatures(ArrayList features) {
		synchronized (MapStore.LOCK) {
			if (features != null) {
				highlights.addAll(features);
			}
		}
	}

	public void removeFeatures(ArrayList features) {
		synchronized (MapStore.LOCK) {
			if (features != null) {
				highlights.removeAll(features);
			}
		}
	}

	/**
	 * The layers of the open map: the small codes (Long) of the classes its features belong to.
	 */
	public ArrayList getLayerSettings() {
		synchronized (MapStore.LOCK) {
			ArrayList codes = new ArrayList();
			if (currentMap != null) {
				ArrayList features = currentMap.getFeatures();
				for (int i = 0; i < features.size(); i++) {
					Long code = Long.valueOf(((Feature) features.get(i)).getClassId());
					if (!codes.contains(code)) {
						codes.add(code);
					}
				}
			}
			return codes;
		}
	}

	public ClassInfo[] getClassInfos() throws JGISException {
		synchronized (MapStore.LOCK) {
			return MapStore.get().getClassInfos();
		}
	}

	// ---- engine side (callers hold MapStore.LOCK) ----

	MapInfo openMap() throws JGISException {
		if (currentMap == null || imageExtent == null) {
			throw new JGISException("没有打开的地图");
		}
		return currentMap;
	}

	void setFittedExtent(MapExtent extent) {
		mapExtent = extent;
	}

	ArrayList highlights() {
		return highlights;
	}

	ArrayList editedFeatures() {
		return editedFeatures;
	}

	/**
	 * The whole map fitted to the image without margin: centred on the data, units per pixel =
	 * max(data width / image width, data height / image height).
	 */
	static MapExtent wholeExtent(MapInfo map, ImageExtent image) {
		MapExtent data = map.getDataExtent();
		if (image == null) {
			return data;
		}
		double res = Math.max(data.getWidth() / image.getWidth(), data.getHeight() / image.getHeight());
		double halfW = res * image.getWidth() / 2.0;
		double halfH = res * image.getHeight() / 2.0;
		return new MapExtent(data.getCentX() - halfW, data.getCentY() - halfH, data.getCentX() + halfW,
				data.getCentY() + halfH);
	}

	/**
	 * Grows the short side of the extent about its centre to the image's aspect ratio. An extent without size
	 * keeps the units per pixel of the previous extent.
	 */
	static MapExtent fit(MapExtent extent, ImageExtent image, MapExtent previous) {
		if (image == null) {
			return copy(extent);
		}
		double res = Math.max(extent.getWidth() / image.getWidth(), extent.getHeight() / image.getHeight());
		if (!(res > 0) && previous != null) {
			res = previous.getWidth() / image.getWidth();
		}
		double halfW = res * image.getWidth() / 2.0;
		double halfH = res * image.getHeight() / 2.0;
		return new MapExtent(extent.getCentX() - halfW, extent.getCentY() - halfH, extent.getCentX() + halfW,
				extent.getCentY() + halfH);
	}

	static MapExtent copy(MapExtent e) {
		return new MapExtent(e.getWest(), e.getSouth(), e.getEast(), e.getNorth());
	}
}
