/*
 * Keeps drawer rows in an ArrayList whose clone builds a new list holding the same row objects,
 * not copies of them.
 */
package com.solbetor.finder.objects.models.drawer;

import java.util.ArrayList;

public class DrawerArrayList extends ArrayList<DrawerRowModel> {

	private static final long serialVersionUID = -8847255380985649891L;

	public DrawerArrayList() {
		super();
	}
	
	@Override
	public DrawerArrayList clone() {
		DrawerArrayList list = new DrawerArrayList();
		for ( int i = 0; i < size(); i++ ) {
			list.add(get(i));
		}
		return list;
	}
}
