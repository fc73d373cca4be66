/*
 * Declares one drawing callback that paints onto a Graphics2D and returns a boolean.
 */
package com.galnovan;

import java.awt.Graphics2D;

public interface IDrawable {
	public boolean draw(Graphics2D g);
}
