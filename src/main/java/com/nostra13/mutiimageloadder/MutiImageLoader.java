/*
 * Loads images into RoundedImageView instances on a shared thread pool, either from one URL or by
 * downloading several URLs and merging them into one bitmap with BitmapUtil. Lookups check a
 * KB-sized memory cache keyed by getKeyFromUrl(url), and the multi-URL path also checks the disk
 * LRU cache, keyed by the same string plus the optional tag, before downloading. Downloads stream
 * the response bytes straight into a disk-cache editor, and the bitmap is then decoded back out of
 * that cache entry. Worker threads post finished bitmaps to mMainHandler on the main looper, which
 * sets a bitmap only if the view's tag still matches the request's tag. One instance, holding the
 * application context and both caches, is shared through getInstance.
 */
package com.nostra13.mutiimageloadder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.mutiimageloadder.cache.MutiDiskLruCache;
import com.nostra13.mutiimageloadder.cache.MutiLruCache;
import com.nostra13.mutiimageloadder.entity.Result;
import com.nostra13.mutiimageloadder.util.HttpUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载器: 支持单张图片加载, 以及多个url的图片合成一张显示
 */
public class MutiImageLoader {

	/** 硬盘缓存30M */
	private static final long DISK_CACHE_SIZE = 1024 * 1024 * 30;
	/**
	 * CPU_COUNT is fixed rather than queried from the device, so MAX_POOL_SIZE is always 9.
	 */
	private static final int CPU_COUNT = 4;
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final long KEEP_ALIVE = 5L;
	/**
	 * Because the LinkedBlockingQueue has no capacity bound, ThreadPoolExecutor queues new tasks
	 * once the five core threads are busy instead of adding threads toward MAX_POOL_SIZE.
	 */
	public static final Executor threadPoolExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());
	/**
	 * handleMessage does not check this value; it casts every msg.obj to Result.
	 */
	private static final int MESSAGE_SEND_RESULT = 100;
	/**
	 * Buffer size for the BufferedInputStream that wraps the HTTP response in getStreamFromUrl.
	 */
	private static final int BUF_SIZE = 8 * 1024;
	private Context mContext;
	private static MutiImageLoader mMutiImageLoader;
	/**
	 * Keys are getKeyFromUrl(url) without the tag, and the sizeof override counts entries in KB,
	 * so the constructor's limit is in KB too.
	 */
	MutiLruCache<String, Bitmap> mMemoryCache;
	/**
	 * Stays null when the cache directory has 30 MB or less of usable space, or when open throws;
	 * the disk methods then return early and loadFromNet returns null.
	 */
	private MutiDiskLruCache mDiskLruCache;
	private int defaultId = R.drawable.base_default_header_img;
	private String Tag = "MutiImageLoader";

	public MutiImageLoader(Context context) {
		// Keeps the application context so the long-lived singleton does not hold on to the
		// caller's context.
		this.mContext = context.getApplicationContext();
		// 最大可用内存(KB)的1/8, 上限为15MB
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Example: a 256 MB heap gives 262144 KB, an eighth of that is 32768, and the cap lowers
		// it to 15360 (15 MB).
		int cacheSize = maxMemory / 8;
		if (cacheSize > 15 * 1024) {
			cacheSize = 15 * 1024;
		}
		mMemoryCache = new MutiLruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeof(String key, Bitmap value) {
				// Converts bytes to KB to match cacheSize; for example, a 200x200 ARGB_8888 bitmap
				// is 160000 bytes, which counts as 156.
				return value.getByteCount() / 1024;
			}
		};
		// saveDru also writes its files into this directory.
		File diskCacheDir = new File(FileUtil.getRootPath(mContext) + "cache");
		if (!diskCacheDir.exists()) {
			diskCacheDir.mkdirs();
		}

		if (diskCacheDir.getUsableSpace() > DISK_CACHE_SIZE) {
			try {
				mDiskLruCache = MutiDiskLruCache.open(diskCacheDir, 1, 1,
						DISK_CACHE_SIZE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The second null check inside the lock stops two threads that both passed the first check
	 * from creating two instances. Only the first caller's context is used; later arguments are
	 * ignored.
	 */
	public static MutiImageLoader getInstance(Context context) {
		if (mMutiImageLoader == null) {
			synchronized (MutiImageLoader.class) {
				if (mMutiImageLoader == null) {
					mMutiImageLoader = new MutiImageLoader(context);
				}
			}
		}

		return mMutiImageLoader;
	}

	public void configDefaultPic(int id) {
		this.defaultId = id;
	}

	/**
	 * Clears only the memory cache; disk entries stay, so the next displayImages call can still
	 * hit the disk cache.
	 */
	public void clearCache() {
		this.mMemoryCache.clear();
	}

	/**
	 * createBitmap copies the drawing cache so the result stays valid after the cache is disabled;
	 * the method returns null when the view yields no drawing cache.
	 */
	private Bitmap getCacheBitmapFromView(View view) {
		final boolean drawingCacheEnabled = true;
		view.setDrawingCacheEnabled(drawingCacheEnabled);
		view.buildDrawingCache(drawingCacheEnabled);
		final Bitmap drawingCache = view.getDrawingCache();
		Bitmap bitmap;
		if (drawingCache != null) {
			bitmap = Bitmap.createBitmap(drawingCache);
			view.setDrawingCacheEnabled(false);
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Writes the file as getKeyFromUrl(url) + ".png" at the external storage root; the quality
	 * argument does not matter because PNG is lossless. Exceptions are printed, not thrown.
	 */
	protected void saveBitmapToSD(Bitmap bitmap, String url) {
		File file = Environment.getExternalStorageDirectory();
		String key = getKeyFromUrl(url);
		File imageFile = new File(file, key + ".png");
		try {
			FileOutputStream out = new FileOutputStream(imageFile);

			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tag is set before anything else so the handler can later compare against it. A memory
	 * hit is applied at once on the caller's thread; otherwise a worker loads the image, and a
	 * null result posts nothing, so the view keeps its current image.
	 */
	public void displayImage(final String url, final RoundedImageView imageView,final String tag) {
		if (!TextUtils.isEmpty(tag)) {
			imageView.setTag(tag);
		}
		Bitmap bitmap = loadFromMemory(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		
		Runnable loadBitmapTask = new Runnable() {

			@Override
			public void run() {
				// Goes straight to loadFromNet, which writes the download into the disk cache and
				// then decodes it from there.
				Bitmap bitmap = loadBitMap(url,tag);
				if (bitmap != null) {
					Result result = new Result(bitmap, url, imageView,tag);
					mMainHandler
							.obtainMessage(MESSAGE_SEND_RESULT, result)
							.sendToTarget();
				}
			}
		};
		threadPoolExecutor.execute(loadBitmapTask);
	}

	public void displayImages(final List<String> urls,
			final RoundedImageView imageView,final String tag) {
		displayImages(urls, imageView,tag, 200, 200);
	}

	public void displayImages(final List<String> urls,
			final RoundedImageView imageView,final String tag, final int dstWidth,
			final int dstHeight) {
		
		String urlTemp = null;
		if (!TextUtils.isEmpty(tag)) {
			imageView.setTag(tag);
			urlTemp = getNewUrlByList(urls)+tag;
		}else{
			urlTemp = getNewUrlByList(urls);
		}
		
		final String url = urlTemp;
		
		Bitmap bitmap = loadFromMemory(url);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		try {
			// The disk key is getKeyFromUrl(url) + tag; a hit also fills the memory cache through
			// loadFromDiskCache.
			Bitmap bitm = loadFromDiskCache(url,tag);
			if (bitm != null) {
				imageView.setImageBitmap(bitm);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Placeholder shown while the merge runs on the pool.
		imageView.setImageResource(R.drawable.base_default_header_img);

		Runnable loadBitmapsTask = new Runnable() {

			@Override
			public void run() {
				try {
					// Exceptions are caught here so that a failed merge leaves the placeholder in
					// place.
					Bitmap bitmap = loadBitMaps(url,tag,urls, dstWidth, dstHeight);
					if (bitmap != null) {
						Result result = new Result(bitmap, url, imageView,tag);
						mMainHandler
								.obtainMessage(MESSAGE_SEND_RESULT, result)
								.sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		threadPoolExecutor.execute(loadBitmapsTask);
	}

	/**
	 * Concatenates the URLs in list order with no separator and hashes the result with MD5Util, so
	 * one list maps to one short key.
	 */
	public String getNewUrlByList(List<String> urls) {
		StringBuilder sb = new StringBuilder();
		for (String url : urls)
			sb.append(url);
		String fileName = sb.toString();
		
		sb = new StringBuilder("http://app");
		sb.append(MD5Util.MD5(fileName));
		fileName = sb.toString();
		return fileName;
	}

	/**
	 * Runs the URL through MD5 and formats the digest with getString; if MD5 is unavailable, it
	 * falls back to the decimal String.hashCode. getBytes uses the platform default charset.
	 */
	private String getKeyFromUrl(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(url.getBytes());
			return getString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return String.valueOf(url.hashCode());
	}

	/**
	 * Appends each byte as a signed decimal with no separator; for example, {-1, 16} gives "-116",
	 * so the key length varies.
	 */
	private static String getString(final byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		int i = 0, size = bytes.length;
		while (i < size) {
			sb.append(bytes[i]);
			i++;
		}
		return sb.toString();
	}

	private Bitmap loadBitMap(String url,String tag) {
		if (TextUtils.isEmpty(url) || TextUtils.equals(url, "http://empty")) {
			Resources res = mContext.getResources();

			return BitmapFactory.decodeResource(res, defaultId);
		}
		Bitmap bitmap = null;
		try {
			
			bitmap = loadFromNet(url,tag);
			Log.e(Tag, "this is from Net");
			
		} catch (Exception e) {
			// Any exception from loadFromNet, including its main-thread RuntimeException, is
			// printed here, and null is returned.
			e.printStackTrace();
		}
		return bitmap;
	}

	private ArrayList<Bitmap> loadBitMaps(List<String> urls,String tag, int dstWidth,
			int dstHeight) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (String url : urls) {
			Bitmap bitmap = loadBitMap(url,tag);
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}
		}
		return bitmaps;
	}

	/**
	 * Loads each URL in order and substitutes the default image for each failure, so the merged
	 * image always has one tile per URL; had records whether any substitution happened.
	 */
	private Bitmap loadBitMaps(String url,String tag, List<String> urls, int dstWidth,
			int dstHeight) {
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		boolean had = false;
		for (String urlTemp : urls) {
			Bitmap bitmap = loadBitMap(urlTemp,tag);
			if (bitmap != null) {
				bitmaps.add(bitmap);
			}else{
				
				Bitmap bit = BitmapFactory.decodeResource(mContext.getResources(), defaultId);
				
				bitmaps.add(bit);
				had = true;
			}
		}
		
		Bitmap bitmap = BitmapUtil.getImageBitmaps(bitmaps);
		// only cache the merged image when every url loaded
		if (!had) {
			// The disk key adds the tag and the memory key does not, matching the lookups in
			// loadFromDiskCache and loadFromMemory.
			saveToDiskCache(getKeyFromUrl(url) + (TextUtils.isEmpty(tag) ? "" : tag), bitmap);
			if (mMemoryCache != null) {
				mMemoryCache.put(getKeyFromUrl(url), bitmap);
			}
		}
		
		// If the merge produced nothing, the default image is returned so the caller still posts a
		// result.
		if (bitmap == null) {
			return BitmapFactory.decodeResource(mContext.getResources(), defaultId);
		}
		return bitmap;
	}

	/**
	 * Commits only when compress reports success and aborts otherwise, so a failed write does not
	 * become a cache entry. The cache is flushed in both cases. Exceptions are printed and
	 * swallowed.
	 */
	private void saveToDiskCache(String key, Bitmap bitmap) {
		try {
			if (mDiskLruCache == null || bitmap == null) {
				return;
			}
			MutiDiskLruCache.Editor editor = mDiskLruCache.edit(key);
			if (editor != null) {
				OutputStream out = editor.newOutputStream(0);
				boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				if (ok) {
					editor.commit();
				} else {
					editor.abort();
				}
				mDiskLruCache.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Bitmap loadFromNet(String uri,String tag) throws IOException {
		// must be called in a thread
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException("Do not load Bitmap in main thread.");
		}
		if (mDiskLruCache == null) {
			return null;
		}
		if (TextUtils.isEmpty(tag)) {
			tag = "";
		}
		// The key has the same shape as in loadFromDiskCache, so the read at the end finds the
		// entry just written.
		String key = getKeyFromUrl(uri)+tag;
		MutiDiskLruCache.Editor editor = mDiskLruCache.edit(key);
		// When edit gives no editor, nothing is downloaded, and the method still returns whatever
		// the disk cache holds for the key.
		if (editor != null) {
			OutputStream outputStream = editor.newOutputStream(0);
			if (getStreamFromUrl(uri, outputStream)) {
				editor.commit();
			} else {
				editor.abort();
			}
			mDiskLruCache.flush();
		}
		// Decodes from the stored entry instead of the network bytes; this also puts the bitmap
		// into the memory cache.
		return loadFromDiskCache(uri,tag);
	}

	/**
	 * Writes the bitmap into the cache directory under the URL's key and puts it in the memory
	 * cache under the same key. The handler's save task calls it with a snapshot of the view.
	 */
	public void saveDru(String uri, Bitmap bitmap) throws IOException {

		try {
			FileUtil.saveBitmap(bitmap, FileUtil.getRootPath(mContext)
					+ "cache/" + getKeyFromUrl(uri));

			if (mMemoryCache != null) {
				mMemoryCache.put(getKeyFromUrl(uri), bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * load image from the disk cache.
	 *
	 * @param uri http url
	 * @return bitmap, maybe null.
	 * @throws IOException
	 */
	private Bitmap loadFromDiskCache(String uri,String tag) throws IOException {
		Bitmap bitmap = null;
		try {
			// must be called in a thread
			if (Looper.myLooper() == Looper.getMainLooper()) {
				// Only warns here; the read itself still proceeds on the main thread.
				Log.w("warn", "should not load bitmap in main thread");
			}
			if (mDiskLruCache == null) {
				return null;
			}
			if (TextUtils.isEmpty(tag)) {
				tag = "";
			}
			String key = getKeyFromUrl(uri)+tag;
			MutiDiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
			if (snapShot != null) {
				// The cast to FileInputStream is needed for getFD; the finally block closes the
				// stream even if decoding fails.
				FileInputStream fileInputStream = (FileInputStream) snapShot
						.getInputStream(0);
				try {
					FileDescriptor fileDescriptor = fileInputStream.getFD();
					bitmap = decodeSampledBitmapFromFD(fileDescriptor);
				} finally {
					fileInputStream.close();
				}
				if (bitmap != null) {
					// The memory cache is keyed without the tag, and addToMemoryCache keeps an
					// entry that is already stored.
					addToMemoryCache(getKeyFromUrl(uri), bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Does not overwrite an existing entry, so the first bitmap stored for a key stays until it is
	 * evicted.
	 */
	private void addToMemoryCache(String key, Bitmap bitmap) {

		if (getFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}

	}

	private Bitmap getFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * load the bitmap from filedescriptor without downsampling
	 * 
	 * @param fileDescriptor
	 * @return
	 */
	private Bitmap decodeSampledBitmapFromFD(FileDescriptor fileDescriptor) {

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
			// BitmapFactory treats an inSampleSize of 1 or less as 1, so the second pass decodes
			// at full resolution.
			options.inSampleSize = 0;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
					options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * load bitmap from filedescriptor with sampling
	 * 
	 * @param fileDescriptor
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	private Bitmap decodeSampledBitmapFromFD(FileDescriptor fileDescriptor,
			int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
			options.inSampleSize = calSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
					options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * calculate sampled size through the giving bounds and giving required
	 * width and height
	 *
	 * @param options the options stores bitmap's real height and width
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Example: outWidth 800 and outHeight 600 with a 200x200 request give min(4.0, 3.0) = 3;
		// an image that already fits returns 1.
		int width = options.outWidth;
		int height = options.outHeight;
		int inSize = 1;
		if (width > reqWidth || height > reqHeight) {
			inSize = (int) Math.min((float) width / (float) reqHeight,
					(float) height / (float) reqHeight);
		}
		return inSize;

	}

	/**
	 * Returns true after a full copy and false after any IOException; the caller commits or aborts
	 * the cache editor on that result.
	 */
	private boolean getStreamFromUrl(String url, OutputStream outputStream) {

		HttpURLConnection urlConnection = null;
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			// no url: write the default picture instead
			if (TextUtils.isEmpty(url) || TextUtils.equals(url, "http://empty")) {
				Resources res = mContext.getResources();

				Bitmap bitmap = BitmapFactory.decodeResource(res, defaultId);

				bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

				outputStream.flush();
				outputStream.close();

				return true;
			}

			urlConnection = (HttpURLConnection) new URL(url)
					.openConnection();

			bufferedInputStream = new BufferedInputStream(
					urlConnection.getInputStream(), BUF_SIZE);
			bufferedOutputStream = new BufferedOutputStream(outputStream);

			int b = 0;
			// Copies one byte per read() call; the buffers on both sides keep this from becoming
			// one system call per byte.
			while ((b = bufferedInputStream.read()) != -1)
				bufferedOutputStream.write(b);

			// Closing the buffered stream flushes the remaining bytes into the editor's output
			// stream before true is returned.
			bufferedOutputStream.close();
			
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			HttpUtils.close(bufferedInputStream);
			HttpUtils.close(bufferedOutputStream);
			
		}
		return false;
	}

	/**
	 * Bound to the main looper so that every change to a view happens on the UI thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper()) {

		public void handleMessage(Message msg) {

			
			try {
				Result result = (Result) msg.obj;
				final RoundedImageView  joinView = result.joinView;
				// The view's tag is read at delivery time, so it reflects the view's most recent
				// request.
				final String viewTag = (String) result.joinView.getTag();
				
				final Bitmap bitmap1 = result.bitmap;
				
				if (bitmap1 != null) {

					// If a recycled view was retagged "b" while a load for "a" was pending, the
					// "a" bitmap is dropped here.
					if (TextUtils.equals(result.tag, viewTag)) {
						joinView.setImageBitmap(bitmap1);
					}else{
						Log.w("ContentValues",
								"The url associated with imageView has changed");
					}

				}else{
					// For a result with no single bitmap, the view is snapshotted only if the tag
					// still matches and the result holds more than one bitmap.
					if (!TextUtils.equals(result.tag, viewTag)) {
						
						Log.w("ContentValues",
								"1 The url associated with imageView has changed");
						return;
					}
					final List<Bitmap> bitmsp = result.bitmaps;
					if (bitmsp.size() <= 1) {
						return;
					}
					// The snapshot is taken here on the main thread; only saveDru's file write
					// runs on the pool.
					final Bitmap bitmap = getCacheBitmapFromView(joinView);
					
					Runnable saveCache = new Runnable() {

						@Override
						public void run() {
							try {
								saveDru(result.url, bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					};
					threadPoolExecutor.execute(saveCache);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	private Bitmap loadFromMemory(String url) {
		// Logs every lookup; the key uses only the URL, not the tag.
		Log.e(Tag, "this is from memory:key=" + getKeyFromUrl(url));
		return mMemoryCache.get(getKeyFromUrl(url));
	}
}
