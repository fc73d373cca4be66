// Stand-in for the GIS engine's map-list entry (com.galnovan, not available): the map's key, the text shown in
// the (hierarchical) map list and its description.
package com.galnovan.vo;

public class MapName {
	private String name = "";
	private String alias = "";
	private String desc = "";

	public MapName(String name, String desc) {
		this(name, desc, desc);
	}

	public MapName(String name, String alias, String desc) {
		this.name = name;
		this.alias = alias;
		this.desc = desc;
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
}
