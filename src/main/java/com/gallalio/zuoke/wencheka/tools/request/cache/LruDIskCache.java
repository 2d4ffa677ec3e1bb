/*
 * Process-wide singleton that puts a BitmapCache in front of raw bytes and decoded bitmaps, with a
 * memory layer and a disk layer, plus a second disk store of MD5-named files in per-name
 * subfolders. create builds the single instance, and its constructor runs init once with the
 * default BitmapImgCacheConfig, so configure* calls made afterward change mConfig but do not
 * rebuild the cache. Reads try memory first and fall back to disk. Disk reads copy data out of a
 * small shared buffer pool. Clearing and closing run on an AsyncTask that switches on a message
 * code, while size reporting and byte reads run on the caller's thread.
 */
package com.gallalio.zuoke.wencheka.tools.request.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.gallalio.zuoke.wencheka.api.Update;
import com.gallalio.zuoke.wencheka.base.Encrypt;
import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.tools.request.cache.bimap.Utils;
import com.gallalio.zuoke.wencheka.tools.request.cache.bimap.core.BitmapCache;
import com.gallalio.zuoke.wencheka.tools.request.cache.bimap.core.BytesBufferPool;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class LruDIskCache {
	private static LruDIskCache sInstance;
	private BitmapCache mImageCache;
	private Context mContext;
	private boolean mExitTasksEarly = false;
	private boolean mPauseWork = false;
	/**
	 * Monitor guarding mPauseWork; pauseWork(false) wakes threads waiting on it.
	 */
	private final Object mPauseWorkLock = new Object();
	private boolean mInit = false;
	private BitmapImgCacheConfig mConfig;
	private ExecutorService bitmapLoadAndDisplayExecutor;
	/**
	 * Shared by every instance: up to four reusable 200 KB buffers, borrowed by the disk reads to
	 * receive data and returned in their finally blocks.
	 */
	private final static int BYTESBUFFER_POOL_SIZE = 4;
	private final static int BYTESBUFFER_SIZE = 200 * 1024;
	private final static BytesBufferPool sBytesBufferPool = new BytesBufferPool(
			BYTESBUFFER_POOL_SIZE, BYTESBUFFER_SIZE);

	/**
	 * Holds the settings init reads. Only cachePath is set here, to an "other" subfolder of the
	 * disk cache dir, so the sizes start at 0 and the percent at 0.0, which sends init down its
	 * default branches.
	 */
	private class BitmapImgCacheConfig {
		public float memCacheSizePercent;
		public int memCacheSize;
		public int diskCacheSize;
		public String cachePath;
		public int poolSize = 3;
		public boolean recycleImmediately = true;

		public BitmapImgCacheConfig(Context context) {
			cachePath = Utils.getDiskCacheDir(context, "other")
					.getAbsolutePath();
		}
	}

	/**
	 * 新建缓存管理器
	 * 
	 * @param ctx
	 * @return
	 */
	public static synchronized LruDIskCache create(Context ctx) {
		// Lazy singleton under the class lock. It stores the application context, not ctx itself;
		// later calls return the existing instance and ignore ctx.
		if (sInstance == null) {
			sInstance = new LruDIskCache(ctx.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * 新建缓存管理器
	 * 
	 * 
	 * @param ctx
	 */
	private LruDIskCache(Context ctx) {
		mContext = ctx;
		mConfig = new BitmapImgCacheConfig(ctx);
		// init runs here with the default config, before any configure* call can reach the
		// instance.
		init();
	}

	/**
	 * 设置本地缓存路径，空路径忽略
	 * 
	 * @param strPath
	 * @return
	 */
	public LruDIskCache configDiskCachePath(String strPath) {
		if (!TextUtils.isEmpty(strPath)) {
			mConfig.cachePath = strPath;
		}
		return this;
	}

	/**
	 * 设置内存缓存大小。单位：bytes
	 * 
	 * @param memCacheSize
	 * @return
	 */
	public LruDIskCache configMemoryCacheSize(int memCacheSize) {
		mConfig.memCacheSize = memCacheSize;
		return this;
	}

	/**
	 * 设置内存缓存占用APK总内存百分比.范围 0.05 --- 0.8
	 * 
	 * @param percent
	 * @return
	 */
	public LruDIskCache configMemoryCachePercent(float percent) {
		mConfig.memCacheSizePercent = percent;
		return this;
	}

	/**
	 * 设置本地缓存大小，单位：bytes
	 * 
	 * @param diskCacheSize
	 * @return
	 */
	public LruDIskCache configDiskCacheSize(int diskCacheSize) {
		mConfig.diskCacheSize = diskCacheSize;
		return this;
	}

	/**
	 * 线程池线程数量<br>
	 * default is 3
	 * 
	 * @param size
	 * @return
	 */
	public LruDIskCache configBitmapLoadThreadSize(int size) {
		// Sizes below 1 are ignored and keep the current value, 3 by default.
		if (size >= 1) {
			mConfig.poolSize = size;
		}
		return this;
	}

	/**
	 * 当图片加载完成，显示在view上是，是否立即回收<br>
	 * default is true
	 * 
	 * @param recycleImmediately
	 * @return
	 */
	public LruDIskCache configRecycleImmediately(boolean recycleImmediately) {
		mConfig.recycleImmediately = recycleImmediately;
		return this;
	}

	private LruDIskCache init() {
		if (!mInit) {
			BitmapCache.ImageCacheParams imageCacheParams = new BitmapCache.ImageCacheParams(
					mConfig.cachePath);
			// The percent is used only when it is strictly between 0.05 and 0.8; otherwise an
			// explicit size over 2 MB is used, and anything else falls back to 30%. Example:
			// percent 0.8 is rejected and memCacheSize 1,048,576 is not over 2 MB, so 0.3 is
			// applied.
			if (mConfig.memCacheSizePercent > 0.05
					&& mConfig.memCacheSizePercent < 0.8) {
				imageCacheParams.setMemCacheSizePercent(mContext,
						mConfig.memCacheSizePercent);
			} else {
				if (mConfig.memCacheSize > 1024 * 1024 * 2) {
					imageCacheParams.setMemCacheSize(mConfig.memCacheSize);
				} else {
					imageCacheParams.setMemCacheSizePercent(mContext, 0.3f);
				}
			}
			// Disk sizes of 5 MB or less leave BitmapCache's own default in place.
			if (mConfig.diskCacheSize > 1024 * 1024 * 5) {
				imageCacheParams.setDiskCacheSize(mConfig.diskCacheSize);
			}
			imageCacheParams.setRecycleImmediately(mConfig.recycleImmediately);
			mImageCache = new BitmapCache(imageCacheParams);
			// Fixed pool of poolSize threads, each one step below normal priority.
			bitmapLoadAndDisplayExecutor = Executors.newFixedThreadPool(
					mConfig.poolSize, new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r);
							t.setPriority(Thread.NORM_PRIORITY - 1);
							return t;
						}
					});
			// Setting mInit makes any later call to init a no-op.
			mInit = true;
		}
		return this;
	}

	private void clearCacheInternalInBackground() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	private void clearDiskCacheInBackground() {
		if (mImageCache != null) {
			mImageCache.clearDiskCache();
		}
	}

	private void clearCacheInBackground(String uri) {
		if (mImageCache != null) {
			mImageCache.clearCache(uri);
		}
	}

	/**
	 * Deletes the external cache dir (only when storage is mounted), the internal cache dir and,
	 * if a path is stored under Update.DL_dir, that directory; listener.finish is called once
	 * after all the deleteFile calls return.
	 */
	private void clearAllDiskCacheInBackground(FileOperation.deleteListener listener) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String cachepath = this.mContext.getExternalCacheDir().getPath();
			FileOperation.deleteFile(new File(cachepath), listener);
		}
		String cache = this.mContext.getCacheDir().getPath();
		FileOperation.deleteFile(new File(cache), listener);
		SharedPreferences sf = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String dir = sf.getString(Update.DL_dir, null);
		if (dir != null) {
			FileOperation.deleteFile(new File(dir), listener);
		}
		listener.finish();
	}

	private void clearDiskCacheInBackground(String uri) {
		if (mImageCache != null) {
			mImageCache.clearDiskCache(uri);
		}
	}

	private void closeCacheInternalInBackground() {
		if (mImageCache != null) {
			mImageCache.close();
			mImageCache = null;
			// Clearing sInstance lets the next create build a fresh instance, while the old
			// object's null mImageCache turns its guarded clear methods into no-ops.
			sInstance = null;
		}
	}

	/**
	 * Get from memory cache or disk cache
	 * 
	 * @param key
	 */
	public byte[] getFromCache(String key) {
		// The memory lookup uses the bare key, so entries added through addObjectToMemoryCahce
		// (prefixed "object") are not found here; the cast expects a byte array under this key.
		byte[] b = (byte[]) this.getFromMemoryCache(key);
		if (b == null) {
			b = getFromDiskCache(key);
		}
		return b;
	}

	public byte[] getFromCache(String databasename, String key) {
		byte[] b = (byte[]) this.getFromMemoryCache(key);
		if (b == null) {
			b = getFromDiskCache(databasename, key);
		}
		return b;
	}

	/**
	 * Builds a path without touching disk: the subfolder, then the MD5 of key plus the key's last
	 * extension. Example: key "a/b.png" gives path/<md5>.png, and a key with no dot gives
	 * path/<md5>.
	 */
	public String getFromCacheUrl(String databasename, String key) {
		String filename = null;
		String path = null;
		if (databasename != null && databasename.length() > 0) {
			path = Utils.getDiskCacheDir(mContext, databasename)
					.getAbsolutePath();
		}

		if (key != null && key.length() > 0) {
			int pos = key.lastIndexOf(".");
			if (pos >= 0) {
				filename = Encrypt.MD5(key)
						+ key.substring(pos);
			} else {
				filename = Encrypt.MD5(key);
			}
			filename = path + File.separator
					+ filename;
		}

		return filename;
	}

	/**
	 * Get bitmap from memory cache or disk cache
	 * 
	 * @param key
	 *            Unique identifier for which item to get
	 * @return The bitmap if found in cache, null otherwise
	 */
	public Bitmap getBitmapFromCache(String key) {
		// The memory lookup uses the "object"-prefixed key, matching addBitmapToDisk. The disk
		// fallback uses the bare key and decodes the bytes, but the decoded bitmap is not put back
		// into memory.
		Bitmap b = (Bitmap) this.getObjectFromMemoryCache(key);
		if (b == null) {
			byte[] bt = getFromDiskCache(key);
			if (bt != null && bt.length > 0) {
				b = BitmapFactory.decodeByteArray(bt, 0, bt.length);
			}
		}
		return b;
	}

	/**
	 * Get bitmap from memory cache
	 * 
	 * @param key
	 *            Unique identifier for which item to get
	 * @return The bitmap if found in cache, null otherwise
	 */
	public Bitmap getBitmapFromMemoryCache(String key) {
		return (Bitmap) this.getObjectFromMemoryCache(key);
	}

	/**
	 * Get object from memory cache.
	 * 
	 * @param key
	 *            Unique identifier for which item to get
	 */
	public Object getObjectFromMemoryCache(String key) {
		// The prefix keeps object entries apart from the raw byte entries stored under the bare
		// key in the same memory cache.
		key = "object" + key;
		return mImageCache.getBitmapFromMemoryCache(key);
	}

	/**
	 * 保存到内存中
	 * 
	 * @param key
	 * @param object
	 */
	public void addObjectToMemoryCahce(String key, Object object) {
		key = "object" + key;
		mImageCache.addToMemoryCache(key, object);
	}

	/**
	 * 读取内存缓存
	 * 
	 * @param key
	 * @return
	 */
	public Object getFromMemoryCache(String key) {
		return mImageCache.getBitmapFromMemoryCache(key);
	}

	/**
	 * 读取本地磁盘缓存
	 * 
	 * @param key
	 * @return
	 */
	public byte[] getFromDiskCache(String key) {
		return getFromDisk(key);
	}

	/**
	 * 读取本地缓存
	 * 
	 * @param databasename
	 * @param key
	 *            the filename
	 * @return
	 */
	public byte[] getFromDiskCache(String databasename, String key) {
		return getFromDisk(databasename, key);
	}

	/**
	 * Set whether the decoding should exit
	 * 
	 * @param exitTasksEarly
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * Clears the exit-early flag.
	 */
	public void onResume() {
		setExitTasksEarly(false);
	}

	/**
	 * Sets the exit-early flag.
	 */
	public void onPause() {
		setExitTasksEarly(true);
	}

	/**
	 * Closes the cache.
	 */
	public void onDestroy() {
		closeCache();
	}

	/**
	 * Clears all the memory and disk cache associated with the image cache.
	 * This should be called to decreases memory and disk usage.
	 */
	public void clearCache() {
		// Queued on an AsyncTask, so this returns before the cache is cleared.
		new CacheExecuteTask().execute(CacheExecuteTask.MESSAGE_CLEAR);
	}

	/**
	 * clear specialed key from both memory cache and disk cache
	 * 
	 * @param uri
	 */
	public void clearCache(String uri) {
		new CacheExecuteTask().execute(CacheExecuteTask.MESSAGE_CLEAR_KEY,
				uri);
	}

	/**
	 * Clears the memory cache
	 */
	public void clearMemoryCache() {
		if (mImageCache != null) {
			mImageCache.clearMemoryCache();
		}
	}

	public void clearMemoryCache(String key) {
		if (mImageCache != null) {
			mImageCache.clearMemoryCache(key);
		}
	}

	/**
	 * Total size of the cache directories and the downloaded apk, in MB.
	 */
	public String getCacheSize() {
		long fileSize = 0L;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String cachepath = this.mContext.getExternalCacheDir().getPath();
			fileSize += FileOperation.getFileSize(new File(cachepath));
		}
		String cache = this.mContext.getCacheDir().getPath();
		fileSize += FileOperation.getFileSize(new File(cache));
		SharedPreferences sf = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		String dir = sf.getString(Update.DL_dir, null);
		if (dir != null) {
			fileSize += FileOperation.getFileSize(new File(dir));
		}
		// Shifting by 10 drops the sub-KB remainder, then dividing by 1024 gives MB. Example:
		// 5,767,168 bytes becomes 5632 KB, then 5.5, returned as "5.5M".
		float fileSizeMB = ((float) (fileSize >> 10)) / 1024;
		DecimalFormat df = new DecimalFormat("#,###.##");
		return df.format(fileSizeMB) + "M";
	}

	public void clearAllDiskCache(FileOperation.deleteListener listener) {
		new CacheExecuteTask().execute(
				CacheExecuteTask.MESSAGE_CLEAR_ALL_DISK, listener);
	}

	/**
	 * Clears just the disk cache
	 */
	public void clearDiskCache() {
		new CacheExecuteTask().execute(CacheExecuteTask.MESSAGE_CLEAR_DISK);
	}

	/**
	 * Clears the given key from the disk cache
	 */
	public void clearDiskCache(String key) {
		new CacheExecuteTask().execute(
				CacheExecuteTask.MESSAGE_CLEAR_KEY_IN_DISK, key);
	}

	/**
	 * Closes the cache associated with this object in a background task.
	 */
	public void closeCache() {
		new CacheExecuteTask().execute(CacheExecuteTask.MESSAGE_CLOSE);
	}

	/**
	 * Turning exit-early on also unpauses, waking any waiting thread.
	 */
	public void exitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
		if (exitTasksEarly) {
			pauseWork(false);
		}
	}

	public void pauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			// notifyAll fires only on unpause, while the lock is held as wait/notify requires.
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void addBitmapToDisk(String key, Bitmap bitmap, byte[] value) {
		// The bitmap goes to memory under the "object"-prefixed key while the bytes go to disk
		// under the bare key, which is the pair of keys getBitmapFromCache reads.
		addObjectToMemoryCahce(key, bitmap);
		mImageCache.addToDiskCache(key, value);
	}

	public void addToDisk(String key, byte[] value) {
		mImageCache.addToMemoryCache(key, value);
		mImageCache.addToDiskCache(key, value);
	}

	/**
	 * With a non-empty databasename, value is saved as a file in that subfolder and the file's
	 * path is returned; otherwise it goes into the BitmapCache disk layer and null is returned.
	 * Either way the memory cache gets value under the bare key.
	 */
	public String addToDisk(String databasename, String key, byte[] value) {
		File dir = null;
		String filename = null;
		String database = null;
		mImageCache.addToMemoryCache(key, value);
		if (databasename != null && databasename.length() > 0) {
			database = Utils.getDiskCacheDir(mContext, databasename)
					.getAbsolutePath();
		}

		if (database != null && database.length() > 0) {
			mImageCache.addToMemoryCache(key, value);
			dir = new File(database);
			File file = FileOperation.saveBitmap(value, dir, key);
			if (file != null) {
				filename = file.toString();
			}
		} else {
			mImageCache.addToDiskCache(key, value);
		}
		return filename;
	}

	public byte[] getFromDisk(String key) {
		byte[] bytes = null;
		BytesBufferPool.BytesBuffer buffer = sBytesBufferPool.get();
		try {
			// getImageData fills the borrowed pooled buffer; the bytes are copied out before
			// finally returns the buffer to the pool for other readers.
			boolean decodeSucceeded = mImageCache.getImageData(key, buffer);
			if (decodeSucceeded
					&& ((buffer.length - buffer.offset) > 0)) {
				bytes = new byte[buffer.length];
				System.arraycopy(buffer.data, buffer.offset, bytes, 0,
						buffer.length);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("get cache", e.toString());
			// On an index error the read is abandoned and null is returned; finally still recycles
			// the buffer.
			return bytes;
		} finally {
			sBytesBufferPool.recycle(buffer);
		}
		return bytes;
	}

	public byte[] getFromDisk(String databasename, String key) {
		String filename = null;
		String database = null;
		byte[] bytes = null;
		// A named database reads the file named MD5(key) directly from that subfolder, with no
		// extension; otherwise this reads the BitmapCache disk layer as getFromDisk(key) does.
		if (databasename != null && databasename.length() > 0) {
			database = Utils.getDiskCacheDir(mContext, databasename)
					.getAbsolutePath();
			filename = database + File.separator
					+ Encrypt.MD5(key);
		}

		if (filename != null && filename.length() > 0) {
			File data = new File(filename);
			bytes = FileOperation.getByteArray(data);
		} else {
			BytesBufferPool.BytesBuffer buffer = sBytesBufferPool.get();
			try {
				boolean decodeSucceeded = mImageCache.getImageData(key, buffer);
				if (decodeSucceeded
						&& ((buffer.length - buffer.offset) > 0)) {
					bytes = new byte[buffer.length];
					System.arraycopy(buffer.data, buffer.offset, bytes, 0,
							buffer.length);
				}
			} finally {
				sBytesBufferPool.recycle(buffer);
			}
		}
		return bytes;
	}

	private class CacheExecuteTask extends AsyncTask<Object, Void, Void> {
		public static final int MESSAGE_CLEAR = 0x01;

		public static final int MESSAGE_CLOSE = 0x02;

		public static final int MESSAGE_CLEAR_DISK = 0x03;

		public static final int MESSAGE_CLEAR_KEY = 0x04;

		public static final int MESSAGE_CLEAR_KEY_IN_DISK = 0x05;

		public static final int MESSAGE_CLEAR_ALL_DISK = 0x06;

		@Override
		protected Void doInBackground(Object... params) {
			// params[0] is the message code and params[1] is the key or listener for the codes
			// that need one; an unlisted code does nothing.
			switch ((Integer) params[0]) {
			case MESSAGE_CLEAR:
				clearCacheInternalInBackground();
				break;
			case MESSAGE_CLOSE:
				closeCacheInternalInBackground();
				break;
			case MESSAGE_CLEAR_DISK:
				clearDiskCacheInBackground();
				break;
			case MESSAGE_CLEAR_KEY:
				clearCacheInBackground(String.valueOf(params[1]));
				break;
			case MESSAGE_CLEAR_KEY_IN_DISK:
				clearDiskCacheInBackground(String.valueOf(params[1]));
				break;
			case MESSAGE_CLEAR_ALL_DISK:
				clearAllDiskCacheInBackground((FileOperation.deleteListener) params[1]);
				break;
			}
			return null;
		}
	}
}
