package com.talledor.duanzi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.selrorio.adwall.logging.AdWallLogger;
import com.talledor.duanzi.config.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import jokeserver.JokeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the API stand-in for each test, points the app at it and starts the app the way a user
 * does: WelcomeActivity, then after 2 s MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected JokeServer server;
	protected String alice;

	@Before
	public void startServer() {
		server = new JokeServer();
		server.start();
		Config.URL = server.apiUrl();
		AdWallLogger.buildUrls(server.host());
		alice = server.addUser("alice", "secret", "alice@example.com", false);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Launches WelcomeActivity, lets the splash pass and returns the MainActivity it opens. */
	protected MainActivity startApp() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// the joke list it opens with has loaded before the test goes on
		DuanziFragment jokes = (DuanziFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> !jokes.isTasking);
		return main;
	}

	/** Saves a login the way MainActivity's exit does, so that the next start signs in. */
	protected void saveLogin(String uid, String name, boolean admin) {
		RuntimeEnvironment.getApplication().getSharedPreferences("sharedata", 0).edit().putString("username", name)
				.putString("password", "secret").putString("uid", uid)
				.putString("user_image", server.apiUrl().replace("api/index.php?", "") + "none.png")
				.putString("islogin", "1").putString("is_admin", admin ? "1" : "0").commit();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	protected void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out waiting");
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lays out a list so that its adapter's rows exist as child views. */
	protected void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	/** Scrolls a list to its end and lets it settle, which asks for the next page. */
	protected void scrollToEnd(ListView list) {
		layout(list.getRootView());
		list.scrollListBy(100000);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** An image of one colour. */
	protected static BufferedImage filled(int width, int height, java.awt.Color colour) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics graphics = image.getGraphics();
		graphics.setColor(colour);
		graphics.fillRect(0, 0, width, height);
		return image;
	}

	/** Red image bytes in a format ImageIO writes ("png", "gif"). */
	protected static byte[] image(int width, int height, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(filled(width, height, java.awt.Color.RED), format, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	/** Presses Back with the menu shown: the app saves and calls System.exit, stopped here. */
	protected static boolean pressBackToExit(MainActivity main) {
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			return false;
		} catch (SecurityException exited) {
			return true;
		} finally {
			System.setSecurityManager(previous);
		}
	}

	protected static View find(View root, int id) {
		return root.findViewById(id);
	}
}
