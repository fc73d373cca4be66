// Stand-in for the communication server's terminal-type query (com.jcomm, not available).
package com.jcomm.termmgr;

import com.jcomm.termmgr.vo.TermType;

public interface TermQuery {

	TermType[] supportTermTypes();
}
