package com.talledor.duanzi.cache;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 图片下载（单例）：先显示占位图，再在后台从内存缓存、文件缓存或网络取图显示。
 * 文件缓存与LoadImage相同（ImageFileCache）。
 */
public class ImageDownloader {
	private static ImageDownloader instance;

	private final ImageFileCache fileCache = new ImageFileCache();
	private final LoadImage loader = new LoadImage();
	/** 每个ImageView最后要显示的地址，复用的View不会显示旧地址的图 */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private int placeholderRes;

	private ImageDownloader() {
	}

	public static synchronized ImageDownloader getInstance(Context context) {
		if (instance == null)
			instance = new ImageDownloader();
		return instance;
	}

	public static synchronized ImageDownloader getInstance(Context context,
			int placeholderRes) {
		getInstance(context).placeholderRes = placeholderRes;
		return instance;
	}

	/** 先显示占位图，再在后台加载图片 */
	public void download(final String url, final ImageView img) {
		if (url == null)
			return;
		imageViews.put(img, url);
		Bitmap bmp = LoadImage.memoryCache.get(url);
		if (bmp != null) {
			img.setImageBitmap(bmp);
			return;
		}
		if (placeholderRes != 0)
			img.setImageResource(placeholderRes);
		else
			img.setImageDrawable(null);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return loader.getBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {
				if (bmp != null && url.equals(imageViews.get(img))) {
					img.setImageBitmap(bmp);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** 从内存缓存或文件缓存取图片，没有则返回null */
	public Bitmap getBitmapFromCache(String url) {
		return url == null ? null : loader.getCached(url);
	}

	/** 从文件缓存取原始字节（Gif用），没有则返回null */
	public byte[] getBytesFromCache(String url) {
		return fileCache.getBytes(url);
	}

	/** 图片存入文件缓存：png地址存PNG，其余存JPEG */
	public void saveFile(String url, Bitmap bitmap) {
		fileCache.saveBitmap(bitmap, url);
	}

	/** 原始字节存入文件缓存 */
	public void saveFile(String url, byte[] data) {
		fileCache.saveBytes(data, url);
	}
}
