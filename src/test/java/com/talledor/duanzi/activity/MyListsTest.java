/*
 * Checks the personal sections at menu positions 3, 4 and 5. For a signed-in user they list the
 * user's own posts, the jokes the user commented on, and the favourites; a long press on a
 * favourite removes it after a confirm dialog. For a guest, each tap raises a sign-in dialog and
 * the joke list stays. JokeListTest helpers wait for a fragment's first load.
 */
package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.talledor.duanzi.utility.Post;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyListsTest extends AppTestBase {

	/**
	 * Taps a menu entry, then waits through JokeListTest.loaded until the newly shown
	 * DuanziFragment has its data.
	 */
	private DuanziFragment section(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.actions)).performItemClick(null, position, 0);
		return JokeListTest.loaded(this, main);
	}

	@Test
	public void mySignedInListsShowMyPostsCommentsAndFavouritesAndALongPressDropsOne() {
		String bob = server.addUser("bob", "pw", "bob@example.com", false);
		server.addJoke(alice, "alice's joke");
		String bobs = server.addJoke(bob, "bob's joke");
		server.addComment(bobs, alice, "alice's comment");
		saveLogin(alice, "alice", false);
		MainActivity main = startApp();
		DuanziFragment jokes = JokeListTest.loaded(this, main);
		JokeListTest.row(jokes, 0).findViewById(R.id.btn_shoucang).performClick();
		// Waits until the favourite is stored before any section is opened, so the favourites list
		// is able to find it.
		waitFor(() -> "1".equals(jokes.datalist.get(0).getFavorite()));

		DuanziFragment posts = section(main, 3);
		assertEquals("我的投稿", JokeListTest.text(posts.getView(), R.id.title));
		assertEquals(1, posts.datalist.size());
		assertEquals("alice's joke", posts.datalist.get(0).getContent());
		DuanziFragment comments = section(main, 4);
		assertEquals("我的评论", JokeListTest.text(comments.getView(), R.id.title));
		// Alice's comment is on bob's joke, so the comments section lists bob's joke content
		// rather than the comment text.
		assertEquals("bob's joke", comments.datalist.get(0).getContent());

		DuanziFragment favourites = section(main, 5);
		assertEquals("我的收藏", JokeListTest.text(favourites.getView(), R.id.title));
		assertEquals(bobs, favourites.datalist.get(0).getId());
		layout(favourites.mylistview);
		// Child 1 is the row of the single favourite; after the removal, datalist becomes empty.
		favourites.mylistview.getChildAt(1).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该条收藏吗？", shadowOf(dialog).getMessage().toString());
		// In this dialog the negative button is the one that confirms the removal.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> favourites.datalist.isEmpty() && ShadowToast.showedToast("删除成功!"));
	}

	@Test
	public void droppingAFavouriteFromTheSecondPageReloadsTheFirst() {
		// Twenty-one favourites need a scroll to the end before all 21 are loaded; after one is
		// removed, the list is expected to hold 20.
		for (int i = 1; i <= 21; i++)
			Post.Post_DingAndCai("r=api/AddFavorite", alice, server.addJoke(alice, "joke " + i), "1", "", "");
		saveLogin(alice, "alice", false);
		DuanziFragment favourites = section(startApp(), 5);
		scrollToEnd(favourites.mylistview);
		waitFor(() -> favourites.datalist.size() == 21);
		favourites.mylistview.getChildAt(1).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Waiting for isTasking to clear makes sure the reload after removal has finished before
		// the size is read.
		waitFor(() -> ShadowToast.showedToast("删除成功!") && !favourites.isTasking);
		assertEquals(20, favourites.datalist.size());
	}

	@Test
	public void aGuestIsAskedToSignInForMyLists() {
		MainActivity main = startApp();
		// One expected dialog message per section, in menu order 3, 4, 5.
		String[] asked = { "登陆后可查看我的投稿！", "登陆后可查看我的评论！", "登陆后可查看我的收藏！" };
		for (int i = 0; i < 3; i++) {
			((ListView) main.findViewById(R.id.actions)).performItemClick(null, 3 + i, 0);
			assertEquals(asked[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// An exact class check, so a guest is shown to stay on the starting joke list.
		assertEquals(DuanziFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
	}
}
