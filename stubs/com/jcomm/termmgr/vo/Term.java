// Stand-in for the communication server's terminal address (com.jcomm, not available; an IDL struct).
package com.jcomm.termmgr.vo;

public class Term {

	public String termNum;
	public String cardNum;
	public String termType;
}
