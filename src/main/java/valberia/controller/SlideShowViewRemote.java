/*
 * Inflates layout_slideshow and keeps two parallel lists, one ImageView page and one dot per
 * picture, which initData rebuilds and the pager adapter and the page listener read. slideTask
 * runs on a handler every INTERVAL ms and advances the pager, wrapping back to the first page. The
 * page listener then moves the focus dot to match. initData restarts the timer and Destroy stops
 * it.
 */
package valberia.controller;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import valberia.YunShangTianXia.MainActiv;
import valberia.YunShangTianXia.R;

/**
 * 图片轮播: one page per picture with a dot per page under it; the pages move on by themselves
 * every few seconds until Destroy() is called.
 */
public class SlideShowViewRemote extends FrameLayout {
	
	/**
	 * Milliseconds between automatic moves, and also before the first one.
	 */
	private static final int INTERVAL = 4000;
	
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<View> dotViews = new ArrayList<View>();
	/**
	 * Bound to the looper of the thread that builds the view, so slideTask runs there.
	 */
	private Handler handler = new Handler();
	
	private Runnable slideTask = new Runnable() {
		public void run() {
			if (imageViews.size() > 1) {
				// With three pages the order goes 0, 1, 2, 0; with one page or none nothing moves,
				// but the task still reschedules itself.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			}
			// Reposts itself, so the timer keeps running until removeCallbacks in initData or
			// Destroy.
			handler.postDelayed(this, INTERVAL);
		}
	};
	
	public SlideShowViewRemote(Context context) {
		this(context, null);
	}
	
	public SlideShowViewRemote(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		// Fires on both automatic and swiped moves, so the dots follow either way.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dotViews.size(); i++) {
					dotViews.get(i).setBackgroundResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
				}
			}
		});
	}
	
	/**
	 * Shows the pictures a page each. A path without "http" gets MainActiv.ImageDomain in front
	 * and an empty one shows nopic. titles and links are not used; the callers pass null.
	 */
	public void initData(String[] pictures, String[] titles, String[] links) {
		// The running timer is stopped first, so that two chains of slideTask never run at the
		// same time.
		handler.removeCallbacks(slideTask);
		imageViews.clear();
		dotViews.clear();
		dotLayout.removeAllViews();
		
		// 8 dp in pixels; at density 2 that gives 16 px dots with 8 px margins on each side.
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pictures.length; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imageUrl = pictures[i];
			if ("".equals(imageUrl)) {
				imageView.setImageResource(R.drawable.nopic);
			} else {
				if (imageUrl.indexOf("http") < 0) {
					imageUrl = MainActiv.ImageDomain + imageUrl;
				}
				Glide.with(getContext()).load(imageUrl).placeholder(R.drawable.nopic).into(imageView);
			}
			imageViews.add(imageView);
			
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			dot.setLayoutParams(params);
			// The first dot starts focused to match page 0, which is set below.
			dot.setBackgroundResource(i == 0 ? R.drawable.dot_focus : R.drawable.dot_blur);
			dotLayout.addView(dot);
			dotViews.add(dot);
		}
		
		// A new adapter, because the page list has just been rebuilt.
		viewPager.setAdapter(new SlidePagerAdapter());
		viewPager.setCurrentItem(0);
		handler.postDelayed(slideTask, INTERVAL);
	}
	
	/**
	 * Stops the timer; called from the host's onDestroy.
	 */
	public void Destroy() {
		handler.removeCallbacks(slideTask);
	}
	
	private class SlidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageViews.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pages are the stored ImageViews themselves, not new views, which is why
			// isViewFromObject compares by identity.
			ImageView imageView = imageViews.get(position);
			container.addView(imageView);
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only removed from the pager; the ImageView stays in imageViews for when its page
			// comes back.
			container.removeView((View) object);
		}
	}
}
