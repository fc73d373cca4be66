// Stand-in for the communication server's terminal type (com.jcomm, not available; an IDL struct).
package com.jcomm.termmgr.vo;

public class TermType {

	public String termType;
	public String commuType;
}
