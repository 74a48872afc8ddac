/*
 * Exercises picture handling against the test server. It covers the picture section and its detail
 * screen, and the full-screen ShowImageActivity with its download percentage. It also covers GIF
 * playback in a GifView, saving into the album folder, and reading from the cache after the server
 * stops. Further cases are a response without Content-Length and a recycled list row that must
 * keep only its own images. Images are built in memory with javax.imageio and given distinct
 * widths, so the width of a decoded bitmap tells which image a view shows.
 */
package com.talledor.duanzi.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.juapk.gif.GifView;
import com.sun.net.httpserver.HttpServer;
import com.talledor.duanzi.cache.ImageDownloader;
import com.talledor.duanzi.cache.ImageFileCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PictureTest extends AppTestBase {
	/**
	 * Returns -1 when the drawable is not a BitmapDrawable, so a waitFor on a width just keeps
	 * polling until a bitmap is set.
	 */
	private static int width(View view) {
		Drawable d = ((ImageView) view).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** The GifView that the screen shows in place of the still image. */
	private static GifView gifView(ShowImageActivity show) {
		// The width of 30 matches the frame width that twoFrameGif writes.
		View view = ((LinearLayout) show.findViewById(R.id.layoutImage)).getChildAt(0);
		assertTrue(view instanceof GifView);
		assertEquals(30, view.getLayoutParams().width);
		return (GifView) view;
	}

	private static int colour(ImageView view) {
		// Pixel (15, 10) is the centre of a 30 x 20 frame, so it reads the fill colour of
		// whichever frame is showing.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(15, 10);
	}

	/** A 30 x 20 GIF of two frames, red then blue, each with a delay of 0.2 s. */
	private static byte[] twoFrameGif() throws IOException {
		// Uses the first GIF writer that ImageIO offers; the sequence calls write both frames into
		// one file.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(stream);
			writer.prepareWriteSequence(null);
			for (java.awt.Color colour : new java.awt.Color[] { java.awt.Color.RED, java.awt.Color.BLUE }) {
				BufferedImage frame = filled(30, 20, colour);
				IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
				String format = metadata.getNativeMetadataFormatName();
				// The GIF delayTime attribute counts hundredths of a second, so the value 20 set
				// below gives 0.2 s, which the GIF test later passes by advancing the looper 200
				// ms.
				IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree(format);
				((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "20");
				metadata.setFromTree(format, tree);
				writer.writeToSequence(new IIOImage(frame, null, metadata), null);
			}
			writer.endWriteSequence();
		}
		return out.toByteArray();
	}

	/** ShowImageActivity keeps the storage root of the test that first loaded its class. */
	private static String album() throws Exception {
		// Read by reflection because the field is private and static.
		Field f = ShowImageActivity.class.getDeclaredField("ALBUM_PATH");
		f.setAccessible(true);
		return (String) f.get(null);
	}

	/**
	 * Passes the URL under "middle_pic" and waits until the progress frame is gone, which the
	 * tests treat as the download having ended.
	 */
	private ShowImageActivity open(String picture) {
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class,
				new Intent().putExtra("middle_pic", picture)).setup().get();
		waitFor(() -> show.findViewById(R.id.progressFrame).getVisibility() == View.GONE);
		return show;
	}

	/**
	 * Menu position 1 is the picture section; the method waits until the adapter holds the given
	 * number of rows.
	 */
	private DuanziFragment pictures(MainActivity main, int rows) {
		((ListView) main.findViewById(R.id.actions)).performItemClick(null, 1, 0);
		idle();
		DuanziFragment f = (DuanziFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> f.adapter.getCount() == rows);
		return f;
	}

	@Test
	public void aPictureOpensFullScreenFromItsDetailAndIsSaved() throws Exception {
		server.addPicture(alice, image(40, 30, "png"), "png");
		MainActivity main = startApp();
		DuanziFragment list = pictures(main, 1);
		list.adapter.getView(0, null, list.mylistview).performClick();
		Duanzi_Detail detail = Robolectric.buildActivity(Duanzi_Detail.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		layout(detail.getWindow().getDecorView());
		View picture = detail.findViewById(R.id.image_content);
		// 40 is the width of the PNG added above, so this waits for the real picture to be set.
		waitFor(() -> width(picture) == 40);

		picture.performClick();
		ShowImageActivity full = Robolectric.buildActivity(ShowImageActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, full.findViewById(R.id.progressFrame).getVisibility());
		assertEquals(40, width(full.findViewById(R.id.myImageView)));
		File album = new File(album(), "haoduanzi");
		// Counts the files already present, since earlier saves may have left pictures in the
		// album folder.
		int saved = album.isDirectory() ? album.list().length : 0;
		full.findViewById(R.id.savebtn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(saved + 1, album.list().length);

		detail.findViewById(R.id.btn_xiazai).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("保存成功,保存至") && toast.contains("/haoduanzi/"));
		// substring(8) skips the toast's eight-character prefix to leave the saved path, which is
		// decoded to confirm it holds the 40-wide picture.
		assertEquals(40, BitmapFactory.decodeFile(toast.substring(8)).getWidth());
	}

	@Test
	public void downloadsWithAPercentageAnimatesGifsInTheGifViewAndOpensFromTheCacheOffline() throws Exception {
		byte[] gif = twoFrameGif();
		server.addPicture(alice, image(40, 30, "png"), "png");
		server.addPicture(alice, gif, "gif");
		// These URLs assume the server names pictures in upload order: p1 for the PNG and p2 for
		// the GIF.
		String still = "http://" + server.host() + "/img/p1.png", moving = "http://" + server.host() + "/img/p2.gif";

		ShowImageActivity show = open(still);
		// A finished download shows the percentage with two decimals.
		assertEquals("100.00%", ((TextView) show.findViewById(R.id.percentText)).getText().toString());
		assertEquals(40, width(show.findViewById(R.id.myImageView)));

		GifView playing = gifView(open(moving));
		assertEquals(Color.RED, colour(playing));
		// Advancing the main looper by one frame delay moves the animation from the red frame to
		// the blue one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(Color.BLUE, colour(playing));

		// With the server stopped, both pictures can only come from what the earlier opens cached.
		server.stop();
		assertEquals(40, width(open(still).findViewById(R.id.myImageView)));
		show = open(moving);
		gifView(show);
		File root = new File(album());
		show.findViewById(R.id.savebtn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		File[] gifs = root.listFiles((dir, name) -> name.endsWith(".gif"));
		// Exactly one .gif file whose bytes equal the served GIF shows that the file is saved
		// unchanged with its own extension.
		assertEquals(1, gifs.length);
		assertArrayEquals(gif, Files.readAllBytes(gifs[0].toPath()));
	}

	@Test
	public void aPictureSentWithoutItsLengthIsShown() throws Exception {
		byte[] png = image(40, 30, "png");
		// Port 0 lets the system choose a free port, which is read back through getAddress().
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		host.start();
		try {
			ShowImageActivity show = open("http://127.0.0.1:" + host.getAddress().getPort() + "/p.png");
			assertEquals(40, width(show.findViewById(R.id.myImageView)));
		} finally {
			// Stopped in finally so that a failed assertion does not leave the server bound to its
			// port.
			host.stop(0);
		}
	}

	private void setFace(String uid, String path) throws Exception {
		// setDoOutput makes this a POST with a form-encoded body; the 200 check fails the test if
		// the avatar update was refused.
		HttpURLConnection post = (HttpURLConnection) new URL(server.apiUrl() + "r=api/Modifymyinfo").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(("id=" + uid + "&face=" + path).getBytes("UTF-8"));
		assertEquals(200, post.getResponseCode());
	}

	@Test
	public void aRecycledRowShowsOnlyItsOwnThumbnailAndAvatar() throws Exception {
		String carol = server.addUser("carol", "secret", "carol@example.com", false);
		String bob = server.addUser("bob", "secret", "bob@example.com", false);
		server.addPicture(carol, image(40, 30, "png"), "png");
		// Carol's avatar is her own 40-wide picture p1, and bob's below is his 20-wide p8, so
		// every image in either row has a width that names its owner.
		setFace(carol, "/img/p1.png");
		for (int i = 0; i < 6; i++)
			server.addPicture(alice, image(30, 30, "png"), "png");
		server.addPicture(bob, image(20, 10, "png"), "png");
		setFace(bob, "/img/p8.png");
		MainActivity main = startApp();
		// One picture for carol, six for alice and one for bob give eight rows, with bob's at
		// position 0 and carol's at 7.
		DuanziFragment list = pictures(main, 8);

		// the list shows bob's newest row (thumbnail and avatar 20 wide); carol's oldest row is off screen
		String[] bobs = { list.datalist.get(0).getSmall_pic(), list.datalist.get(0).getFace() };
		String[] carols = { list.datalist.get(7).getSmall_pic(), list.datalist.get(7).getFace() };
		ImageDownloader cache = ImageDownloader.getInstance(main);
		waitFor(() -> cache.getBitmapFromCache(bobs[0]) != null && cache.getBitmapFromCache(bobs[1]) != null);
		assertNull(cache.getBitmapFromCache(carols[0]));
		assertNull(cache.getBitmapFromCache(carols[1]));
		// a row bound to carol's item is recycled for bob's before carol's images (40 wide) arrive
		View row = list.adapter.getView(7, null, list.mylistview);
		list.adapter.getView(0, row, list.mylistview);
		waitFor(() -> cache.getBitmapFromCache(carols[0]) != null && cache.getBitmapFromCache(carols[1]) != null);
		// The sleep and idle give any delayed callback for carol's images time to reach the view
		// before the widths are checked.
		Thread.sleep(200);
		idle();
		assertEquals(20, width(find(row, R.id.image_content)));
		assertEquals(20, width(find(row, R.id.image_touxiang)));
		// the images (at least bob's and carol's) are kept in the folder that Settings' "clear cache" empties
		assertTrue(new File(new ImageFileCache().getSDPath() + "/cache/haoduanzi").list().length >= 4);
	}
}
