package com.talledor.duanzi.cache;

import java.io.File;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 在后台删除path下的所有文件，完成后提示。
 */
public class DeleteSDCardFileCache {
	private final Context context;
	private final String path;

	public DeleteSDCardFileCache(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	public void startDelete() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				deleteChildren(new File(path));
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Toast.makeText(context, "缓存清理完成", Toast.LENGTH_SHORT).show();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				deleteChildren(f);
			f.delete();
		}
	}
}
