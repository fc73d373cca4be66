// Stand-in for the communication server's alarm option (com.jcomm, not available; an IDL enum): 0 禁止, 1 允许, 2 解除报警.
package com.jcomm.termmgr.vo;

public class AlarmOption {

	private static final AlarmOption[] values = { new AlarmOption(0), new AlarmOption(1), new AlarmOption(2) };
	public static final AlarmOption RELIEVE = values[2];
	private final int value;

	private AlarmOption(int value) {
		this.value = value;
	}

	public static AlarmOption from_int(int value) {
		return values[value];
	}

	public int value() {
		return value;
	}
}
