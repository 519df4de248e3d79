package com.solbetor.finder.interfaces;

import com.solbetor.finder.application.ImageCache;

/**
 * Implemented by types that can load their items into an ImageCache ahead of use.
 */
public interface IPreloadCache {

	/**
	 * Loads this object's items into the given image cache.
	 */
	public void preload(ImageCache imageCache);
}
