/*
 * Checks the Setting screen opened from the main menu. It covers clearing the image cache, which
 * needs mounted external storage, and the text size, picture loading, timeline and push switches
 * together with their effect on rows of the joke and picture sections. It also covers the About
 * page, logging out, and the feedback form with the read-only about mode of FanKuiJubaoAboutUs.
 */
package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talledor.duanzi.cache.ImageFileCache;
import com.talledor.duanzi.config.Config;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class SettingTest extends AppTestBase {

	private Setting openSetting(MainActivity main) {
		main.findViewById(R.id.btn_setting).performClick();
		return AccountTest.open(main, Setting.class);
	}

	/** The first row of a menu section, bound by its adapter. */
	private View firstRow(MainActivity main, int section) {
		((ListView) main.findViewById(R.id.actions)).performItemClick(null, section, 0);
		// Idling commits the fragment change made by the tap before the fragment is looked up.
		idle();
		DuanziFragment list = (DuanziFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> list.adapter.getCount() > 0);
		return list.adapter.getView(0, null, list.mylistview);
	}

	@Test
	public void settingsChangeTheListsClearTheCacheOpenAboutAndLogOut() throws Exception {
		String boss = server.addUser("boss", "secret", "boss@example.com", true);
		saveLogin(boss, "boss", true);
		MainActivity main = startApp();
		Setting setting = openSetting(main);

		File cached = new File(new ImageFileCache().getSDPath() + "/cache/haoduanzi", "x.png");
		cached.getParentFile().mkdirs();
		// An empty file is enough to check that clearing empties the folder.
		assertTrue(cached.createNewFile());
		setting.findViewById(R.id.txt_clear).performClick();
		// Without mounted storage the clear is refused with a toast, and the file stays until
		// storage is mounted just below.
		waitForToast("未检测到SD卡");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setting.findViewById(R.id.txt_clear).performClick();
		waitForToast("缓存清理完成");
		assertEquals(0, cached.getParentFile().list().length);

		// The switches change before the rows are bound below, so those rows show their effect: 20
		// px text, the timeline part hidden, and the placeholder drawable instead of the picture.
		setting.findViewById(R.id.btn_da).performClick();
		setting.findViewById(R.id.btn_congbu).performClick();
		setting.findViewById(R.id.ck_shijianzhou).performClick();
		setting.findViewById(R.id.ck_tuisong).performClick();
		assertFalse(Config.ispush);
		server.addJoke(alice, "a joke");
		server.addPicture(alice, server.image("/img/face.png"), "png");
		View joke = firstRow(main, 0);
		// A delta of 0 means the text size must be exactly 20.
		assertEquals(20f, ((TextView) joke.findViewById(R.id.txt_content)).getTextSize(), 0);
		assertEquals(View.GONE, joke.findViewById(R.id.layout_shijianzhou).getVisibility());
		ImageView picture = (ImageView) firstRow(main, 1).findViewById(R.id.image_content);
		// The nopic resource shows that the picture was not loaded under the changed setting.
		assertEquals(R.drawable.nopic, shadowOf(picture.getDrawable()).getCreatedFromResId());

		setting.findViewById(R.id.txt_about).performClick();
		WebIntroduceActivity about = AccountTest.open(setting, WebIntroduceActivity.class);
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
		assertEquals(server.apiUrl() + "r=api/Aboutus",
				shadowOf((WebView) about.findViewById(R.id.aboutus_webview)).getLastLoadedUrl());

		setting.findViewById(R.id.txt_exit).performClick();
		assertTrue(setting.isFinishing());
		// Logging out resets the static login button label and drops the menu from the admin's
		// nine entries to the eight a guest sees.
		assertEquals("点击登陆", MainActivity.btn_logo.getText().toString());
		assertEquals(8, ((ListView) main.findViewById(R.id.actions)).getAdapter().getCount());
	}

	@Test
	public void feedbackIsSentAndTheAboutModeIsReadOnly() {
		saveLogin(alice, "alice", false);
		MainActivity main = startApp();
		Setting setting = openSetting(main);
		setting.findViewById(R.id.txt_fankui).performClick();
		FanKuiJubaoAboutUs feedback = AccountTest.open(setting, FanKuiJubaoAboutUs.class);
		feedback.findViewById(R.id.button_right).performClick();
		// Empty content is refused before any feedback reaches the server.
		waitForToast("请输入有效内容！");
		((EditText) feedback.findViewById(R.id.edt_content)).setText("more jokes please");
		feedback.findViewById(R.id.button_right).performClick();
		waitForToast("发送成功！");
		assertTrue(feedback.isFinishing());
		// The server records the user id, the text with its spaces removed, and two "nopic"
		// values.
		assertEquals("[" + alice + ",morejokesplease,nopic,nopic]", server.feedbacks().toString());

		// Style 2 opens the screen with text already filled in, the editor disabled and no send
		// button.
		FanKuiJubaoAboutUs about = Robolectric.buildActivity(FanKuiJubaoAboutUs.class,
				new Intent().putExtra("style", 2)).setup().get();
		EditText text = (EditText) about.findViewById(R.id.edt_content);
		assertTrue(text.getText().length() > 0);
		assertFalse(text.isEnabled());
		assertEquals(View.GONE, about.findViewById(R.id.button_right).getVisibility());
	}
}
