/*
 * Seeds the test server with three jokes and one picture, starts the app and waits for the joke
 * list. It then prints the list title, the menu labels, each row's author, text and vote count,
 * and the latest toast. It ends by drawing the whole window into a bitmap and saving it as a PNG.
 */
package com.talledor.duanzi.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: the app on the API stand-in, seeded with a few jokes and pictures. Prints
 * what the screen shows and writes target/screenshot.png. Run on its own (-Dtest=AppStart).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		server.addJoke(alice, "老师问：你为什么迟到？学生：因为路上有个牌子写着“学校慢行”。");
		server.addJoke(alice, "我问妈妈我是从哪里来的，妈妈说你自己上网查。");
		server.addJoke(alice, "程序员的三大美德：懒惰、急躁和傲慢。");
		// A solid 64×48 image, compressed at quality 100, gives the server one PNG picture.
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF3A7BD5);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.addPicture(alice, png.toByteArray(), "png");

		MainActivity main = startApp();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
		// Rows are read only after the fragment's isTasking flag clears.
		waitFor(() -> !((DuanziFragment) shown).isTasking);

		System.out.println("Title: " + ((TextView) shown.getView().findViewById(R.id.title)).getText());
		ListAdapter menu = ((ListView) main.findViewById(R.id.actions)).getAdapter();
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < menu.getCount(); i++)
			entries.append(((TextView) menu.getView(i, null, null)).getText().toString().trim()).append(' ');
		System.out.println("Menu: " + entries);
		DuanziFragment jokes = (DuanziFragment) shown;
		for (int i = 0; i < jokes.datalist.size(); i++)
			System.out.println("Row " + (i + 1) + ": " + jokes.datalist.get(i).getUsername() + " | "
					+ jokes.datalist.get(i).getContent() + " | 顶 " + jokes.datalist.get(i).getYes());
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		View screen = main.getWindow().getDecorView();
		// Sized from the decor view, which setup has laid out; drawing real pixels relies on the
		// class's native graphics mode.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and the write fails if target does not
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
