/*
 * Reads the maximum image width, height and file size from its ImageData; each getter needs image
 * to be non-null.
 */
package com.solbetor.finder.entities.styledviewdata;

public class ExternalCheckinObject {

	private ImageData image;

	public int getImageWidth()
	{
		return image.getMaxWidth();
	}
	public int getImageHeight()
	{
		return image.getMaxHeight();
	}
	public int getMaxFileSize()
	{
		return image.getMaxFileSize();
	}
}
