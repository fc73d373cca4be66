/*
 * Declares swapping in a new mouse action listener; the call returns a listener.
 */
package com.galnovan;

public interface IMouseActionMgr {

	IMouseActionListener changeMapAction(IMouseActionListener newListener);
}
