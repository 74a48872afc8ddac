/*
 * Robolectric tests of signing in, registering, recovering a password and editing the personal
 * centre against the test server. Each test starts the app through AppTestBase and reaches a
 * screen by tapping the header button. It types into that screen's fields, submits, and then
 * checks the toast, the server's request counts and what MainActivity's header shows. Screens
 * started for a result have that result handed back by hand with receiveResult.
 */
package com.talledor.duanzi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.utility.Post;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Checks that the last started intent names the expected screen, then builds that screen from
	 * the same intent so it sees the caller's extras.
	 */
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/**
	 * The toast record is reset first, so a toast with the same text from an earlier submit can't
	 * satisfy the wait.
	 */
	private void submit(Activity screen, int button, String toast) {
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		waitForToast(toast);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String header() {
		return MainActivity.btn_logo.getText().toString();
	}

	private static Bitmap avatar() {
		// Index 0 of getCompoundDrawables is the left drawable; the cast fails if the avatar there
		// is not a BitmapDrawable.
		return ((BitmapDrawable) MainActivity.btn_logo.getCompoundDrawables()[0]).getBitmap();
	}

	@Test
	public void loginRefusesBlankAndWrongThenSignsInAnAdminAndTheNextStartRestoresIt() {
		server.addUser("boss", "secret", "boss@example.com", true);
		MainActivity main = startApp();
		MainActivity.btn_logo.performClick();
		Login login = open(main, Login.class);

		type(login, R.id.edt_username, "boss");
		// Only the name is filled, so the blank-field check refuses; the count of one SignIn
		// request below shows this refusal never reached the server, while the wrong password did.
		submit(login, R.id.btn_login, "用户名和密码不能为空！");
		type(login, R.id.edt_password, "wrong");
		submit(login, R.id.btn_login, "登录失败，用户名或密码错误");
		assertEquals(1, server.requestCount("SignIn"));

		type(login, R.id.edt_password, "secret");
		submit(login, R.id.btn_login, "登录成功");
		assertTrue(login.isFinishing());
		assertEquals("\t\tboss", header());
		assertEquals(48, avatar().getWidth());
		// A signed-in admin's menu has nine entries.
		assertEquals(9, ((ListView) main.findViewById(R.id.actions)).getAdapter().getCount());

		// Shows the sliding menu, the state in which Back leads to exit.
		MainActivity.viewActionsContentView.showActions();
		// This first Back, outside the exit guard, must not exit; the second, through
		// pressBackToExit, must, and that exit saves the login the next startApp restores.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pressBackToExit(main));
		startApp();
		// Waited for rather than asserted, so the header may be filled after startApp returns.
		waitFor(() -> header().equals("\t\tboss"));
		assertEquals(48, avatar().getWidth());
		assertTrue(Config.is_admin);
	}

	@Test
	public void registerAndFindPasswordCheckTheFieldsAndTheServersAnswers() {
		MainActivity main = startApp();
		MainActivity.btn_logo.performClick();
		Login login = open(main, Login.class);

		login.findViewById(R.id.btn_zhuce).performClick();
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		RegAndZhaohuimima reg = Robolectric.buildActivity(RegAndZhaohuimima.class, started.intent).setup().get();
		type(reg, R.id.edt_password, "pw1");
		type(reg, R.id.edt_mail, "bob@example.com");
		// The username is checked first: with password and mail filled, the empty name is what
		// gets reported.
		submit(reg, R.id.btn_zhuce, "用户名不能为空！");
		type(reg, R.id.edt_username, "bob");
		// A lone space counts as an empty password.
		type(reg, R.id.edt_password, " ");
		submit(reg, R.id.btn_zhuce, "密码不能为空！");
		type(reg, R.id.edt_password, "pw1");
		type(reg, R.id.edt_mail, "bob@example");
		submit(reg, R.id.btn_zhuce, "邮箱格式不正确！");
		// None of the three refusals sent a SignUp request.
		assertEquals(0, server.requestCount("SignUp"));

		type(reg, R.id.edt_mail, "alice@example.com");
		// The mail belongs to alice, added by AppTestBase, so the mail clash is reported; the name
		// clash follows with the mail changed back.
		submit(reg, R.id.btn_zhuce, "该邮箱已存在！");
		type(reg, R.id.edt_username, "alice");
		type(reg, R.id.edt_mail, "bob@example.com");
		submit(reg, R.id.btn_zhuce, "该用户名已存在！");
		type(reg, R.id.edt_username, "bob");
		submit(reg, R.id.btn_zhuce, "注册成功！");
		assertTrue(reg.isFinishing());
		// Hands the register screen's result intent to Login, which fills its fields from it.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals("bob", text(login, R.id.edt_username));
		assertEquals("pw1", text(login, R.id.edt_password));

		// Cleared so the assertions below show only what the password-recovery result fills in.
		type(login, R.id.edt_username, "");
		type(login, R.id.edt_password, "");
		login.findViewById(R.id.btn_zhaohuimima).performClick();
		started = shadowOf(login).getNextStartedActivityForResult();
		reg = Robolectric.buildActivity(RegAndZhaohuimima.class, started.intent).setup().get();
		type(reg, R.id.edt_username, "bob");
		type(reg, R.id.edt_mail, "nobody@example.com");
		submit(reg, R.id.btn_zhuce, "邮箱不存在！");
		type(reg, R.id.edt_mail, "bob@example.com");
		submit(reg, R.id.btn_zhuce, "新密码已发送到您的邮箱，请注意查收！");
		assertTrue(reg.isFinishing());
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals("bob", text(login, R.id.edt_username));
		// Recovery returns the name but leaves the password empty.
		assertEquals("", text(login, R.id.edt_password));
	}

	@Test
	public void personalCentreSavesTheNicknameAndUploadsThePickedAvatar() throws Exception {
		server.addUser("carol", "secret", "carol@example.com", false);
		saveLogin(alice, "alice", false);
		MainActivity main = startApp();
		MainActivity.btn_logo.performClick();
		// With a saved login the header button opens the personal centre instead of Login.
		Gerenzhongxin centre = open(main, Gerenzhongxin.class);
		assertEquals("alice", text(centre, R.id.edt_nickname));
		// Submitting the unchanged nickname is refused.
		submit(centre, R.id.button_right, "未做任何修改，无需提交！");
		type(centre, R.id.edt_nickname, "carol");
		submit(centre, R.id.button_right, "昵称已存在，请修改后重新上传！");
		type(centre, R.id.edt_nickname, "alicia");
		submit(centre, R.id.button_right, "修改成功！");
		assertEquals("alicia", header());

		// the screen's /mnt/sdcard file can't be made here: a temporary one instead
		Field file = Gerenzhongxin.class.getDeclaredField("sdcardTempFile");
		file.setAccessible(true);
		MainActivity.btn_logo.performClick();
		// Reopens the centre and swaps its private output file for a temporary one before the
		// avatar tap builds the pick intent from it.
		file.set(centre = open(main, Gerenzhongxin.class), tmp.newFile("head.png"));
		centre.findViewById(R.id.layout_touxiang).performClick();
		IntentForResult pick = shadowOf(centre).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData()); // the gallery
		byte[] png = image(30, 20, "png");
		// Writes the picked image to the output path the pick intent names, as the gallery would.
		try (FileOutputStream out = new FileOutputStream(((Uri) pick.intent.getParcelableExtra("output")).getPath())) {
			out.write(png);
		}
		// The result carries no data; the screen reads the image from its file.
		shadowOf(centre).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		submit(centre, R.id.button_right, "修改成功！");
		assertEquals(1, server.requestCount("Addhead"));
		assertEquals(30, avatar().getWidth());
		// Signing in with the new nickname and the old password succeeds, returning "1".
		assertEquals("1", Post.Post_Login("alicia", "secret"));
		// The server holds exactly the uploaded bytes at the address now kept in
		// Config.user_image_url.
		assertArrayEquals(png, server.image(Config.user_image_url));
	}
}
