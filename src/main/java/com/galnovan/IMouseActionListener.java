/*
 * Callbacks for a pluggable mouse tool covering press, release, drag, move and double-click
 * events, plus the cursor the tool supplies.
 */
package com.galnovan;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public interface IMouseActionListener {

	void mouseDown(MouseEvent event);

	void mouseUp(MouseEvent event);

	void mouseDragged(MouseEvent event);

	void mouseMove(MouseEvent event);

	void mouseDoubleClick(MouseEvent event);

	Cursor getMouseActionCursor();
}
