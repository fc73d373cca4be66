package com.galnovan;

import java.awt.image.BufferedImage;

public interface IViewDrawer {

	/**
	 * add a plugin to view to make it draw something,at the very first
	 * @param drawable
	 */
	void addFrist(IDrawable drawable);
	
	/**
	 * add a plugin to view to make it draw something.add to the end of plugins.
	 * @param drawable
	 */
	void addDrawable(IDrawable drawable);

	void removeDrawable(IDrawable drawable);

	/**
	 * set the map image
	 * @param mapImg
	 */
	void setMapImage(BufferedImage mapImg);
	
	/**
	 * extract image data from bytes and convert to a image object
	 * @param imgBytes
	 */
	void setImgBytes(byte[] imgBytes);

	BufferedImage getResultImage();
	
	void repaint();
}
