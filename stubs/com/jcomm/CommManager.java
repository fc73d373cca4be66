// Stand-in for the communication server's entry point CommManager (com.jcomm, not available): hands out the one in-process CommServer.
package com.jcomm;

import com.jcomm.termmgr.TermMonitor;
import com.jcomm.termmgr.TermQuery;

public class CommManager {

	private static final CommManager instance = new CommManager();

	public static CommManager getInstance() {
		return instance;
	}

	public TermMonitor getTermMonitor() {
		return CommServer.getInstance();
	}

	public TermQuery getTermQuery() {
		return CommServer.getInstance();
	}
}
