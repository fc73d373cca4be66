// Stand-in for the GIS engine's edit overlay (com.galnovan, not available): features being edited are drawn
// over the map in place of the stored features with the same id, until the map changes.
package com.galnovan;

import com.galnovan.vo.Feature;
import com.galnovan.vo.MapName;

import java.util.ArrayList;

public class FeatureEditor {
	private Context context;

	FeatureEditor(Context context) {
		this.context = context;
	}

	public void addEditedFeature(Feature feature) {
		synchronized (MapStore.LOCK) {
			context.editedFeatures().add(feature);
		}
	}

	public void removeEditedFeature(Feature feature) {
		synchronized (MapStore.LOCK) {
			context.editedFeatures().remove(feature);
		}
	}

	public void addEditedFeatures(ArrayList features) {
		synchronized (MapStore.LOCK) {
			context.editedFeatures().addAll(features);
		}
	}

	public void removeEditedFeatures(ArrayList features) {
		synchronized (MapStore.LOCK) {
			context.editedFeatures().removeAll(features);
		}
	}

	/**
	 * The map the edits belong to: the session's open map.
	 */
	public MapName getMapName() {
		synchronized (MapStore.LOCK) {
			return new MapName(context.getMapName(), context.getCurrentMap().getDesc());
		}
	}
}
