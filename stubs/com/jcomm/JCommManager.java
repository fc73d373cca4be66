// Stand-in for the communication server's entry point JCommManager (com.jcomm, not available): hands out the one in-process CommServer.
package com.jcomm;

import com.jcomm.termmgr.TermMonitor;

public class JCommManager {

	private static final JCommManager instance = new JCommManager();

	public static JCommManager getInstance() {
		return instance;
	}

	public TermMonitor getTermMonitor() {
		return CommServer.getInstance();
	}
}
