// Stand-in for the GIS engine's loaded map (com.galnovan, not available): the map's key, list text, description,
// its file in the map folder and its features, held in memory.
package com.galnovan.vo;

import java.util.ArrayList;

public class MapInfo {
	private String name = "";
	private String alias = "";
	private String desc = "";
	private String file = "";
	private ArrayList features = new ArrayList();
	private boolean dirty = false;

	public MapInfo(String name, String alias, String desc, String file) {
		this.name = name;
		this.alias = alias;
		this.desc = desc;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getDesc() {
		return desc;
	}

	public String getFile() {
		return file;
	}

	/**
	 * The stored features (not copies); the engine guards them with the map store's lock.
	 */
	public ArrayList getFeatures() {
		return features;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * The box around all features of the map.
	 */
	public MapExtent getDataExtent() {
		MapExtent ext = new MapExtent(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
		for (int i = 0; i < features.size(); i++) {
			MapExtent box = ((Feature) features.get(i)).getBox();
			ext.setWest(Math.min(ext.getWest(), box.getWest()));
			ext.setEast(Math.max(ext.getEast(), box.getEast()));
			ext.setSouth(Math.min(ext.getSouth(), box.getSouth()));
			ext.setNorth(Math.max(ext.getNorth(), box.getNorth()));
		}
		return ext;
	}
}
