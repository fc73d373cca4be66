package com.galnovan;

import java.awt.event.MouseEvent;

public interface IDbClkListener {

	/**
	 * @param event
	 * @return true go on, false break down
	 */
	boolean mouseDoubleClick(MouseEvent event) ;
}
