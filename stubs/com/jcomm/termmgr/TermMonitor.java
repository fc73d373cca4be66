// Stand-in for the communication server's monitoring commands (com.jcomm, not available); CommServer records each one.
package com.jcomm.termmgr;

import com.jcomm.JCommException;
import com.jcomm.termmgr.vo.AlarmOption;
import com.jcomm.termmgr.vo.Term;

public interface TermMonitor {

	/** 点名定位: ask each terminal for its position now. */
	void locate(Term[] terms) throws JCommException;

	/** Send a text to the terminals' displays; msgIds runs parallel to terms. */
	void dispatchMsg(Term[] terms, short[] msgIds, String text) throws JCommException;

	/** 断油断电 */
	void disableVehicle(Term term) throws JCommException;

	/** 监听: the terminal calls back the given phone. */
	void listenIn(Term term, String phone) throws JCommException;

	void setAlarmOption(Term[] terms, AlarmOption option) throws JCommException;
}
