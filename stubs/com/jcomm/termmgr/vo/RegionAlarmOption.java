// Stand-in for the communication server's region alarm option (com.jcomm, not available; an IDL enum): 0 进入报警, 1 离开报警.
package com.jcomm.termmgr.vo;

public class RegionAlarmOption {

	private static final RegionAlarmOption[] values = { new RegionAlarmOption(0), new RegionAlarmOption(1) };
	private final int value;

	private RegionAlarmOption(int value) {
		this.value = value;
	}

	public static RegionAlarmOption from_int(int value) {
		return values[value];
	}

	public int value() {
		return value;
	}
}
