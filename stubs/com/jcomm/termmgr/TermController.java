// Stand-in for the communication server's terminal configuration commands (com.jcomm, not available); CommServer records each one.
package com.jcomm.termmgr;

import com.jcomm.JCommException;
import com.jcomm.termmgr.vo.AlarmOption;
import com.jcomm.termmgr.vo.Region;
import com.jcomm.termmgr.vo.RegionAlarmOption;
import com.jcomm.termmgr.vo.Term;

public interface TermController {

	void setAlarmOption(Term[] terms, AlarmOption option) throws JCommException;

	void setCenterNumber(Term[] terms, String[] centerNums) throws JCommException;

	/** Periodic position reports every intervalSeconds. */
	void track(Term[] terms, int intervalSeconds) throws JCommException;

	void setSpeedLimit(Term[] terms, short kmh) throws JCommException;

	void setAlarmRegion(Term term, Region[] regions, RegionAlarmOption option) throws JCommException;
}
