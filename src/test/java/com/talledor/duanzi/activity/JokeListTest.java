/*
 * Tests of the joke and picture lists: switching between newest, hot and random, the
 * picture-loading setting and its hint dialogs, paging on scroll, pull-to-refresh, the cache shown
 * when the server is down and the poll for new jokes. The static helpers find the fragment
 * MainActivity shows, wait until its isTasking flag clears and build rows directly from its
 * adapter. DetailTest also uses loaded, row and text.
 */
package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talledor.duanzi.config.Config;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class JokeListTest extends AppTestBase {

	static DuanziFragment shown(MainActivity main) {
		return (DuanziFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Idles first, so a fragment switch started by a menu tap has happened before the fragment is
	 * looked up.
	 */
	static DuanziFragment loaded(AppTestBase test, MainActivity main) {
		test.idle();
		DuanziFragment list = shown(main);
		test.waitFor(() -> !list.isTasking);
		return list;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row from the adapter without a view to recycle, so no layout pass is needed.
	 */
	static View row(DuanziFragment list, int position) {
		return list.adapter.getView(position, null, list.mylistview);
	}

	/** Leaves the app's screen and comes back, as opening and closing a detail screen does, and lets the list reload. */
	static void pauseAndResume(AppTestBase test, MainActivity main) {
		// Pause then resume, the order a return from another screen gives; the list then reloads
		// only its first page, as the paging test shows.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		loaded(test, main);
	}

	/** Pulls a list down from its top and lets go. */
	static void pull(ListView view) {
		// The pointer goes from y 10 to 400, a 390 px pull, beyond MyListView's 60 dp threshold at
		// any density below 390 / 60 = 6.5. The header reaches RELEASE and the UP starts a
		// refresh, provided the list is at its top.
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, 100, 400, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void newestHotAndRandomListsComeFromTheServer() {
		String first = server.addJoke(alice, "first joke");
		server.addJoke(alice, "second joke");
		MainActivity main = startApp();
		DuanziFragment list = loaded(this, main);
		assertEquals("最新段子", text(list.getView(), R.id.title));
		assertEquals("second joke", list.datalist.get(0).getContent());

		// The right title button reloads the newest list.
		server.addJoke(alice, "third joke");
		list.getView().findViewById(R.id.button_right).performClick();
		waitFor(() -> !list.isTasking);
		assertEquals("third joke", list.datalist.get(0).getContent());

		// a vote on the oldest joke makes it the hot one
		row(list, 2).findViewById(R.id.btn_xihuan).performClick();
		waitForToast("操作成功！！！");
		// Tapping the title shows the list-selection panel; choosing a list hides it again.
		list.getView().findViewById(R.id.title).performClick();
		assertEquals(View.VISIBLE, list.getView().findViewById(R.id.layout_select).getVisibility());
		list.getView().findViewById(R.id.btn_remen).performClick();
		waitFor(() -> !list.isTasking);
		assertEquals("热门精选", text(list.getView(), R.id.title));
		assertEquals(first, list.datalist.get(0).getId());
		assertEquals(View.GONE, list.getView().findViewById(R.id.layout_select).getVisibility());
		// From the hot list the right button returns to the newest list.
		list.getView().findViewById(R.id.button_right).performClick();
		waitFor(() -> !list.isTasking);
		assertEquals("最新段子", text(list.getView(), R.id.title));
		assertEquals("third joke", list.datalist.get(0).getContent());

		list.getView().findViewById(R.id.btn_suiji).performClick();
		waitFor(() -> !list.isTasking);
		assertEquals("随机段子", text(list.getView(), R.id.title));
		// The random list holds all three jokes.
		assertEquals(3, list.datalist.size());

	}

	/**
	 * Replaces the active network, so the app sees a connected network of the given type.
	 */
	private void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private DuanziFragment pictures(MainActivity main) {
		// Clears earlier dialogs so hint() reports only the one this load shows; menu position 1
		// opens the pictures.
		ShadowAlertDialog.reset();
		((ListView) main.findViewById(R.id.actions)).performItemClick(null, 1, 0);
		return loaded(this, main);
	}

	private Drawable thumbnail(DuanziFragment list) {
		return ((ImageView) row(list, 0).findViewById(R.id.image_content)).getDrawable();
	}

	private String hint() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Walks the loadpicture setting. The starting setting shows the image with no hint even on
	 * mobile. "2" shows the placeholder and a hint on mobile, but the real image on wifi. "3"
	 * never loads, and its hint's negative button sets Config.is_show false, after which no hint
	 * appears.
	 */
	@Test
	public void pictureRowsFollowThePictureSettingAndItsHints() {
		server.addPicture(alice, image(70, 30, "png"), "png");
		network(ConnectivityManager.TYPE_MOBILE);
		MainActivity main = startApp();
		DuanziFragment always = pictures(main);
		assertEquals("最新图片", text(always.getView(), R.id.title));
		assertEquals(null, hint());
		ImageView image = (ImageView) row(always, 0).findViewById(R.id.image_content);
		// The thumbnail loads in the background; waits until it is the 70 px wide server picture.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 70);

		DuanziFragment list;

		Config.loadpicture = "2";
		list = pictures(main);
		assertEquals("您设置的为wifi下加载图片，如需加载图片请前往设置界面设置", hint());
		assertEquals(R.drawable.nopic, shadowOf(thumbnail(list)).getCreatedFromResId());

		network(ConnectivityManager.TYPE_WIFI);
		list = pictures(main);
		assertEquals("检测到为wifi模式,加载高清版", hint());
		assertTrue(shadowOf(thumbnail(list)).getCreatedFromResId() != R.drawable.nopic);

		Config.loadpicture = "3";
		list = pictures(main);
		assertEquals("您设置的为不加载图片，如需加载图片请前往设置界面设置", hint());
		assertEquals(R.drawable.nopic, shadowOf(thumbnail(list)).getCreatedFromResId());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(Config.is_show);
		pictures(main);
		assertEquals(null, hint());
	}

	@Test
	public void pullToRefreshAndScrollingToTheEndLoadTheServersRows() {
		for (int i = 1; i <= 25; i++)
			server.addJoke(alice, "joke " + i);
		MainActivity main = startApp();
		DuanziFragment list = loaded(this, main);
		// Pages hold 20 rows; scrolling to the end fetches the other 5, with the oldest last.
		assertEquals(20, list.datalist.size());

		ListView view = list.mylistview;
		scrollToEnd(view);
		waitFor(() -> list.datalist.size() == 25);
		assertEquals("joke 1", list.datalist.get(24).getContent());
		pauseAndResume(this, main);
		// Coming back reloads just the first page.
		assertEquals(20, list.datalist.size());

		server.addJoke(alice, "fresh joke");
		pull(view);
		// The pull refreshes to a first page of 20 with the new joke on top.
		waitFor(() -> !list.isTasking && "fresh joke".equals(list.datalist.get(0).getContent()));
		assertEquals(20, list.datalist.size());
	}

	@Test
	public void cachedRowsShowAtTheNextStartWhenTheServerIsGone() {
		server.addJoke(alice, "kept joke");
		loaded(this, startApp());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The second start below finds the server gone and still shows the kept row, with the
		// error toast.
		server.stop();

		DuanziFragment list = loaded(this, startApp());
		// This screen's toast uses a full-width exclamation mark, unlike the detail screen's.
		assertEquals("数据异常！请检查网络是否正常", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.datalist.size());
		assertEquals("kept joke", list.datalist.get(0).getContent());
		server = new jokeserver.JokeServer();
	}

	@Test
	public void thePollTellsHowManyNewJokesCame() {
		server.addJoke(alice, "old joke");
		DuanziFragment list = loaded(this, startApp());
		TextView notice = (TextView) list.getView().findViewById(R.id.txt_duanzitishi);
		assertEquals(View.GONE, notice.getVisibility());
		pauseAndResume(this, (MainActivity) list.getActivity());
		server.addJoke(alice, "new joke");
		server.addJoke(alice, "newer joke");
		// Advancing by Config.zuixin_time lets the poll run; it reports the two jokes added since
		// the last load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.zuixin_time));
		waitFor(() -> notice.getVisibility() == View.VISIBLE);
		assertEquals("有2条新段子更新，刷新查看详情", notice.getText().toString());
		// The notice hides again once Config.zuixin_show_time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.zuixin_show_time));
		assertEquals(View.GONE, notice.getVisibility());
	}
}
