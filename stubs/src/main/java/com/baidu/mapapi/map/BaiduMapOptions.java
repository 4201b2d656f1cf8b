// Stands in for Baidu map SDK's BaiduMapOptions: the status a new MapView starts with.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}
}
