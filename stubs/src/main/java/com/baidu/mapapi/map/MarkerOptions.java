// Stands in for Baidu map SDK's MarkerOptions: what a Marker is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {
	public enum MarkerAnimateType {
		drop
	}

	LatLng position;
	BitmapDescriptor icon;
	int zIndex;
	boolean draggable;
	MarkerAnimateType animateType;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	/**
	 * Stored only; this stub plays no drop animation, unlike the Baidu SDK.
	 */
	public MarkerOptions animateType(MarkerAnimateType animateType) {
		this.animateType = animateType;
		return this;
	}
}
