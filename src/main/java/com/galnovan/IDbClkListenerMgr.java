/*
 * Declares operations for adding and removing double-click listeners, with two separate add
 * methods.
 */
package com.galnovan;

public interface IDbClkListenerMgr {

	void addFristDbClkListener(IDbClkListener listener);

	void addDbClkListener(IDbClkListener listener);

	void removeDbClkListener(IDbClkListener listener);
}
