package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.talledor.duanzi.config.Config;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void welcomeRestoresSettingsMakesSerialAndOpensMainAfterTwoSeconds() {
		RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0).edit()
				.putString("textsize", "3").putString("loadpicture", "2")
				.putString("shijianzhou", "0").putString("ispush", "0").commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("版本：1.0", ((TextView) welcome.findViewById(R.id.txt_version)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertEquals(18, Config.fontsize);
		assertEquals("2", Config.loadpicture);
		assertFalse(Config.shijianzhou);
		assertFalse(Config.ispush);
		assertFalse(Config.islogin);
		assertEquals(36, Config.serial.length());
		Cursor cursor = Config.db.query("duanzi", null, null, null, null, null, null);
		assertEquals(0, cursor.getCount());
		cursor.close();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
