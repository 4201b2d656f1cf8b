/*
 * Loads network pictures into ImageViews through one shared instance. addTask first tries the
 * LruCache on the calling thread. On a miss it queues a job on a three-thread pool: the job waits
 * while locked, re-checks the view's tag, downloads and caches the bitmap, then posts it to the
 * main thread, which checks the tag once more before setting it. The cache, the pool, the
 * main-thread handler and the locked flag are shared by every caller.
 */
package valberia.YunShangTianXia.Cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import valberia.YunShangTianXia.MainActiv;

/**
 * 图片加载器: one per app. Pictures are fetched on worker threads and kept in a memory cache. A
 * picture is set only while the ImageView's tag still names its url (the whole url, or the path
 * behind MainActiv.SystemUrl), so a recycled row never shows another row's picture. lock() holds
 * loading while a list scrolls, unlock() lets it go on.
 */
public class ImageLoader {
	
	/**
	 * Created lazily by getInstance; the context passed there is not kept.
	 */
	private static ImageLoader instance = null;
	
	private LruCache<String, Bitmap> memoryCache;
	/**
	 * At most three downloads run at once; further tasks wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler = new Handler(Looper.getMainLooper());
	private final Object lockObj = new Object();
	private boolean locked = false;
	
	private ImageLoader() {
		// An eighth of the memory the VM may use, counted in KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// Capacity and sizeOf are both in KB. For example, 64 MB of max memory gives 65536 / 8 =
		// 8192 KB, and a 400x300 ARGB_8888 bitmap counts 1600 * 300 / 1024 = 468 KB of that.
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}
	
	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}
	
	public void addTask(final String url, final ImageView imageView) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				// Blocks while locked is true; an interrupt ends the wait early and the task goes
				// on.
				waitUnlock();
				// The row was reused for another url while this task waited.
				if (!isTagged(url, imageView)) {
					return;
				}
				// Looked up again because another task for the same url may have filled the cache
				// while this one waited.
				Bitmap bmp = memoryCache.get(url);
				if (bmp == null) {
					bmp = loadBitmap(url);
					if (bmp == null) {
						return;
					}
					memoryCache.put(url, bmp);
				}
				final Bitmap result = bmp;
				// setImageBitmap has to run on the main thread, and the tag is checked again there
				// because the row can be rebound during the download.
				handler.post(new Runnable() {
					public void run() {
						if (isTagged(url, imageView)) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
	
	private boolean isTagged(String url, ImageView imageView) {
		Object tag = imageView.getTag();
		// A tag holding only the path after MainActiv.SystemUrl matches the full url, just as a
		// tag holding the full url does.
		return url.equals(tag) || url.equals(MainActiv.SystemUrl + tag);
	}
	
	public void lock() {
		synchronized (lockObj) {
			locked = true;
		}
	}
	
	public void unlock() {
		synchronized (lockObj) {
			locked = false;
			// Wakes every waiting worker at once; each one re-reads locked in its own loop.
			lockObj.notifyAll();
		}
	}
	
	private void waitUnlock() {
		synchronized (lockObj) {
			// A loop rather than an if, since wait can return spuriously or after lock() has been
			// called again.
			while (locked) {
				try {
					lockObj.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
	
	/**
	 * Returns null on any failure, including a stream BitmapFactory cannot decode, so nothing is
	 * cached and the view keeps what it shows; connect and read each time out after ten seconds.
	 */
	private Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
