package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareTest extends AppTestBase {

	/** The text of the share the activity just opened: the system chooser around an ACTION_SEND. */
	private static String shared(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private DuanziFragment section(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.actions)).performItemClick(null, position, 0);
		idle();
		DuanziFragment f = (DuanziFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> f.adapter.getCount() == 1);
		return f;
	}

	@Test
	public void itemsCommentsAndTheAppAreSharedThroughTheSystemChooser() throws Exception {
		String joke = "一".repeat(60) + "二".repeat(60), first100 = joke.substring(0, 100);
		server.addComment(server.addJoke(alice, joke), alice, "好评论");
		server.addPicture(alice, server.image("/img/face.png"), "png");
		MainActivity main = startApp();

		DuanziFragment jokes = section(main, 0);
		View row = jokes.adapter.getView(0, null, jokes.mylistview);
		find(row, R.id.btn_fenxiang).performClick();
		assertEquals(first100 + "...***下载地址：http://jokes-app.example/app", shared(main));

		row.performClick();
		Duanzi_Detail detail = Robolectric.buildActivity(Duanzi_Detail.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		waitFor(() -> detail.pinglunlist != null && detail.pinglunlist.getCommon().size() == 1);
		layout(detail.getWindow().getDecorView());
		find(detail.mylist.getChildAt(0), R.id.btn_fenxiang).performClick();
		assertEquals("刚发现一款好的应用！***" + first100 + "***下载地址：http://jokeapp.example/app", shared(detail));
		// a comment is shared with the item author's avatar
		View comment = detail.adapter.getChildView(1, 0, false, null, detail.mylist);
		comment.performClick();
		find(comment, R.id.btn_fenxiang).performClick();
		assertEquals("好评论***下载地址：http://jokeapp.example/app " + jokes.datalist.get(0).getFace(), shared(detail));

		DuanziFragment pictures = section(main, 1);
		find(pictures.adapter.getView(0, null, pictures.mylistview), R.id.btn_fenxiang).performClick();
		assertEquals("下载地址：http://jokes-app.example/app " + pictures.datalist.get(0).getPicture(), shared(main));

		main.findViewById(R.id.btn_setting).performClick();
		Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(main).getNextStartedActivity()).setup().get();
		setting.findViewById(R.id.txt_friend).performClick();
		assertEquals("刚发现一款好的应用！***下载地址：http://url.cn/SbQns0 "
				+ "http://production.xypht.com/ios_icon/9eadb5/s240/mzl.xqxuckns.512x512-75.jpg", shared(setting));
	}
}
