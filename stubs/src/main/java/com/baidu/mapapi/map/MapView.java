// Stands in for Baidu map SDK's MapView (a native map renderer, not rebuilt): a plain view with a
// solid background holding a BaiduMap; a tap reports the map's current centre to its click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private static final int BACKGROUND = 0xFFE6E2D6;
	private final BaiduMap map;

	public MapView(Context context) {
		this(context, (AttributeSet) null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(null);
		init();
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(options == null ? null : options.mapStatus);
		init();
	}

	private void init() {
		setBackgroundColor(BACKGROUND);
		setClickable(true);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * The lifecycle calls do nothing in this stub, while the Baidu SDK's MapView pauses, resumes
	 * and frees its renderer in them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		map.onTap();
		return true;
	}
}
