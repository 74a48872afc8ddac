package com.talledor.duanzi.cache;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 图片加载：先内存缓存，再文件缓存，最后网络。addTask排队，doTask在后台加载，
 * 加载完在UI线程上显示，只有ImageView上的标签没变才显示。
 */
public class LoadImage {
	/** 内存缓存，LoadImage与ImageDownloader共用 */
	static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final ImageFileCache fileCache = new ImageFileCache();
	private final List<Task> taskQueue = new ArrayList<Task>();

	private static class Task {
		final String url;
		final ImageView img;
		final ImageTag tag;
		Bitmap bitmap;

		Task(String url, ImageView img, ImageTag tag) {
			this.url = url;
			this.img = img;
			this.tag = tag;
		}
	}

	/** 取图片（不能在UI线程调用），失败返回null */
	public Bitmap getBitmap(String url) {
		if (url == null)
			return null;
		try {
			Bitmap bmp = getCached(url);
			if (bmp != null)
				return bmp;
			byte[] data = readUrl(url);
			if (data == null)
				return null;
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bmp == null)
				return null;
			fileCache.saveBytes(data, url);
			memoryCache.put(url, bmp);
			return bmp;
		} catch (Exception e) {
			return null;
		}
	}

	/** 从内存缓存或文件缓存取图片，没有则返回null */
	Bitmap getCached(String url) {
		Bitmap bmp = memoryCache.get(url);
		if (bmp == null) {
			bmp = fileCache.getImage(url);
			if (bmp != null)
				memoryCache.put(url, bmp);
		}
		return bmp;
	}

	/** 加入队列，并把标签设在ImageView上 */
	public void addTask(String url, ImageView img, ImageTag tag) {
		img.setTag(tag);
		Bitmap bmp = url == null ? null : memoryCache.get(url);
		if (bmp != null) {
			img.setImageBitmap(bmp);
			return;
		}
		synchronized (taskQueue) {
			taskQueue.add(new Task(url, img, tag));
		}
	}

	/** 在后台加载队列里的图片 */
	public void doTask() {
		List<Task> tasks;
		synchronized (taskQueue) {
			if (taskQueue.isEmpty())
				return;
			tasks = new ArrayList<Task>(taskQueue);
			taskQueue.clear();
		}
		new LoadTask(tasks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadTask extends AsyncTask<Void, Void, List<Task>> {
		private final List<Task> tasks;

		LoadTask(List<Task> tasks) {
			this.tasks = tasks;
		}

		@Override
		protected List<Task> doInBackground(Void... params) {
			for (Task task : tasks) {
				task.bitmap = getBitmap(task.url);
			}
			return tasks;
		}

		@Override
		protected void onPostExecute(List<Task> tasks) {
			for (Task task : tasks) {
				if (task.bitmap != null && task.tag != null
						&& task.tag.equals(task.img.getTag())) {
					task.img.setImageBitmap(task.bitmap);
				}
			}
		}
	}

	/** 从网络读取图片字节，失败返回null */
	private static byte[] readUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return ImageFileCache.readAll(conn.getInputStream());
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
