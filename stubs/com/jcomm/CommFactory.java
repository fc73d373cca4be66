// Stand-in for the communication server's entry point CommFactory (com.jcomm, not available): hands out the one in-process CommServer.
package com.jcomm;

import com.jcomm.termmgr.TermController;

public class CommFactory {

	private static final CommFactory instance = new CommFactory();

	public static CommFactory getInstance() {
		return instance;
	}

	public TermController getTermController() {
		return CommServer.getInstance();
	}
}
