/*
 * Declares a single no-argument refresh operation for implementers.
 */
package com.solbetor.finder.interfaces;

public interface Refreshable {
	
	public void refresh();
}
