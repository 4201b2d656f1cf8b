// Stands in for Baidu map SDK's BitmapDescriptor: a marker icon, held as its drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;
	boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Only sets a flag here; the Baidu SDK frees the bitmap.
	 */
	public void recycle() {
		recycled = true;
	}
}
