// Stand-in for the GIS engine's image size (com.galnovan, not available): width and height in pixels.
package com.galnovan.vo;

public class ImageExtent {
	private short width;
	private short height;

	public ImageExtent(short width, short height) {
		this.width = width;
		this.height = height;
	}

	public short getWidth() {
		return width;
	}

	public short getHeight() {
		return height;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ImageExtent)) {
			return false;
		}
		ImageExtent e = (ImageExtent) obj;
		return width == e.width && height == e.height;
	}

	public int hashCode() {
		return width * 65536 + height;
	}
}
