// Stands in for Baidu map SDK's BaiduMap (the map controller): keeps the map's status, type,
// layers, markers and listeners; nothing is rendered.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private MapStatus status;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled;
	private boolean heatMapEnabled;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMapClickListener clickListener;
	private OnMarkerDragListener dragListener;

	BaiduMap(MapStatus status) {
		this.status = status;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public void setBaiduHeatMapEnabled(boolean enabled) {
		heatMapEnabled = enabled;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	/**
	 * The listener is only stored: this stub never drags a marker, so its methods are never
	 * called, whereas the Baidu SDK calls them while a draggable marker is dragged.
	 */
	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		dragListener = listener;
	}

	/** A tap on the map: reports the current centre, once the map has one. */
	void onTap() {
		if (clickListener != null && status != null && status.target != null) {
			clickListener.onMapClick(status.target);
		}
	}
}
