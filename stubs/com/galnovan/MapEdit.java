// Stand-in for the GIS engine's map editing (com.galnovan, not available): changes the open map in memory by
// feature id; saveMap writes the changed maps back to their files.
package com.galnovan;

import com.galnovan.vo.Feature;
import com.galnovan.vo.MapInfo;

import java.util.ArrayList;

public class MapEdit {
	private Context context;

	MapEdit(Context context) {
		this.context = context;
	}

	/**
	 * Stores the feature under the next free id of the open map and returns a copy of the stored feature.
	 */
	public Feature addFeature(Feature feature) throws JGISException {
		synchronized (MapStore.LOCK) {
			MapInfo map = context.openMap();
			ArrayList features = map.getFeatures();
			long id = 0;
			for (int i = 0; i < features.size(); i++) {
				id = Math.max(id, ((Feature) features.get(i)).getId());
			}
			Feature stored = feature.copy();
			stored.setId(id + 1);
			features.add(stored);
			map.setDirty(true);
			return stored.copy();
		}
	}

	public void deleteFeature(Feature feature) throws JGISException {
		synchronized (MapStore.LOCK) {
			MapInfo map = context.openMap();
			map.getFeatures().remove(stored(map, feature));
			map.setDirty(true);
		}
	}

	/**
	 * Takes over name, class and location of the feature with the same id.
	 */
	public void updateFeature(Feature feature) throws JGISException {
		synchronized (MapStore.LOCK) {
			MapInfo map = context.openMap();
			Feature stored = stored(map, feature);
			stored.setName(feature.getName());
			stored.setClassId(feature.getClassId());
			stored.setMarkLoc(feature.getMarkLoc());
			map.setDirty(true);
		}
	}

	public void saveMap() throws JGISException {
		synchronized (MapStore.LOCK) {
			MapStore.get().save();
		}
	}

	private static Feature stored(MapInfo map, Feature feature) throws JGISException {
		ArrayList features = map.getFeatures();
		for (int i = 0; i < features.size(); i++) {
			Feature f = (Feature) features.get(i);
			if (f.getId() == feature.getId()) {
				return f;
			}
		}
		throw new JGISException("地图" + map.getDesc() + "中没有地物 " + feature.getId());
	}
}
