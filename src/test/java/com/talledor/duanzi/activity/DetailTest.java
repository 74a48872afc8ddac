/*
 * Tests of the joke detail screen: its joke header, the hot and newest comment groups, voting on,
 * copying and reporting comments, posting as a signed-in user, paging, and the cache kept when the
 * server is gone. The open helpers tap a row or a button on a loaded DuanziFragment, build the
 * detail screen from the started intent and wait for its comments. Group and child views are built
 * straight from the adapter, so no layout is needed to inspect them.
 */
package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.talledor.duanzi.config.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {

	/** Taps a joke row and opens the detail screen it starts, with its comments loaded. */
	static Duanzi_Detail open(AppTestBase test, DuanziFragment list, int position) {
		return open(test, list, JokeListTest.row(list, position));
	}

	/** Taps a row or one of its buttons and opens the detail screen it starts. */
	static Duanzi_Detail open(AppTestBase test, DuanziFragment list, View tapped) {
		tapped.performClick();
		Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
		Duanzi_Detail detail = Robolectric.buildActivity(Duanzi_Detail.class, intent).setup().get();
		// Ready once the comment data has arrived and the progress view is hidden.
		test.waitFor(() -> detail.pinglunlist != null && detail.progress.getVisibility() == View.GONE);
		return detail;
	}

	static View head(Duanzi_Detail detail) {
		// Position 0 of the wrapping HeaderViewListAdapter is the header holding the joke itself.
		return ((HeaderViewListAdapter) detail.mylist.getAdapter()).getView(0, null, detail.mylist);
	}

	private View comment(Duanzi_Detail detail, int group, int position) {
		// Group 0 holds hot comments and group 1 the newest, as the group texts asserted below
		// show.
		return detail.adapter.getChildView(group, position, false, null, detail.mylist);
	}

	private String group(Duanzi_Detail detail, int group) {
		return ((TextView) detail.adapter.getGroupView(group, true, null, detail.mylist)
				.findViewById(R.id.txt_item)).getText().toString();
	}

	@Test
	public void commentsAreShownVotedOnceCopiedAndPostedBySignedInUsers() {
		// Two comments by bob, with alice signed in so that voting and posting are allowed.
		String joke = server.addJoke(alice, "a joke");
		String bob = server.addUser("bob", "pw", "bob@example.com", false);
		server.addComment(joke, bob, "first comment");
		server.addComment(joke, bob, "second comment");
		saveLogin(alice, "alice", false);
		Duanzi_Detail detail = open(this, JokeListTest.loaded(this, startApp()), 0);
		assertEquals("段子详情", JokeListTest.text(detail.getWindow().getDecorView(), R.id.title));
		assertEquals("a joke", JokeListTest.text(head(detail), R.id.txt_content));
		assertEquals("最新评论(2)", group(detail, 1));
		// Newest first: the second comment added sits at index 0.
		assertEquals("second comment", detail.pinglunlist.getCommon().get(0).getContent());

		// Child 1 of the newest group is therefore the first comment.
		View first = comment(detail, 1, 1);
		TextView up = (TextView) first.findViewById(R.id.btn_pinglun);
		up.performClick();
		waitForToast("操作成功！");
		// A vote raises the count to 1 and disables the button; a second tap is answered with the
		// already-voted toast.
		assertEquals("1", up.getText().toString());
		assertFalse(up.isEnabled());
		up.performClick();
		waitForToast("已经顶过该评论！！！");

		// Tapping a comment opens its action popup; copying puts the text on the clipboard and
		// closes the popup.
		first.performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.layout_tanchukuang).getVisibility());
		first.findViewById(R.id.btn_fuzhi).performClick();
		assertEquals("成功复制到剪切板！", ShadowToast.getTextOfLatestToast());
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("first comment", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.layout_tanchukuang).getVisibility());

		// Text of only spaces and line breaks is refused as empty.
		detail.edt_content.setText(" \n ");
		detail.findViewById(R.id.btn_send).performClick();
		assertEquals("评论内容不可为空！", ShadowToast.getTextOfLatestToast());
		detail.edt_content.setText("my comment");
		detail.findViewById(R.id.btn_send).performClick();
		// A posted comment joins the newest group at the top, and the input field is cleared.
		waitFor(() -> detail.pinglunlist.getCommon().size() == 3);
		assertEquals("my comment", detail.pinglunlist.getCommon().get(0).getContent());
		assertEquals("", detail.edt_content.getText().toString());
		// The voted comment now appears in the hot group.
		assertEquals("热门评论(1)", group(detail, 0));
		assertEquals("first comment", detail.pinglunlist.getHot().get(0).getContent());
	}

	@Test
	public void moreCommentsLoadOnRequestThenANewCommentShowsFirstAndAllStayCached() {
		String joke = server.addJoke(alice, "a popular joke");
		for (int i = 1; i <= 25; i++)
			server.addComment(joke, alice, "comment " + i);
		saveLogin(alice, "alice", false);
		DuanziFragment list = JokeListTest.loaded(this, startApp());
		Duanzi_Detail detail = open(this, list, 0);
		// The first page holds 20 of the 25 comments; the newest group has one extra child, the
		// load-more row at position 20.
		assertEquals(20, detail.pinglunlist.getCommon().size());
		assertEquals(21, detail.adapter.getChildrenCount(1));
		TextView more = (TextView) comment(detail, 1, 20);
		assertEquals("加载更多评论", more.getText().toString());
		// Pointing the app at an unreachable address makes the next page fail with the
		// network-error toast.
		Config.URL = "http://127.0.0.1:1/";
		more.performClick();
		waitFor(() -> "数据异常!请检查网络是否正常".equals(ShadowToast.getTextOfLatestToast())
				&& detail.progress.getVisibility() == View.GONE);
		Config.URL = server.apiUrl();
		more.performClick(); // the page that failed is asked for again
		// Once the server is reachable again the remaining five arrive, with the oldest, comment
		// 1, ending the list.
		waitFor(() -> detail.pinglunlist.getCommon().size() == 25);
		assertEquals("comment 1", detail.pinglunlist.getCommon().get(24).getContent());
		assertSame(detail.adapter, detail.mylist.getExpandableListAdapter());
		// The reload keeps the same adapter and both groups expanded.
		assertTrue(detail.mylist.isGroupExpanded(0) && detail.mylist.isGroupExpanded(1));

		detail.edt_content.setText("comment 26");
		detail.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "comment 26".equals(detail.pinglunlist.getCommon().get(0).getContent()));
		// Laid out before the group header is read; its count now includes the new comment, 25 + 1
		// = 26.
		layout(detail.getWindow().getDecorView());
		assertEquals("最新评论(26)", group(detail, 1));
		detail.finish();

		// With the server stopped, reopening the same joke shows the error toast but still lists
		// all 26 comments from the cache, newest first.
		server.stop();
		Duanzi_Detail cached = open(this, list, 0);
		assertEquals("数据异常!请检查网络是否正常", ShadowToast.getTextOfLatestToast());
		assertEquals(26, cached.pinglunlist.getCommon().size());
		assertEquals("comment 26", cached.pinglunlist.getCommon().get(0).getContent());
		// A new, unstarted server replaces the stopped one before stopServer runs.
		server = new jokeserver.JokeServer();
	}

	@Test
	public void theJokeOrAsCommentIsReported() {
		String joke = server.addJoke(alice, "a rude joke");
		String rude = server.addComment(joke, alice, "a rude comment");
		Duanzi_Detail detail = open(this, JokeListTest.loaded(this, startApp()), 0);

		detail.findViewById(R.id.button_right).performClick();
		report(shadowOf(detail).getNextStartedActivity(), "bad joke");
		View first = comment(detail, 1, 0);
		first.performClick();
		first.findViewById(R.id.btn_jubao).performClick();
		report(shadowOf(detail).getNextStartedActivity(), "bad comment");
		// Each report is recorded as joke id, comment id (0 for the joke itself), 0 or 1 for joke
		// or comment, and the text as the server received it, here without its space.
		assertEquals(joke + ",0,1,badjoke", server.reports().get(0));
		assertEquals(joke + "," + rude + ",1,badcomment", server.reports().get(1));
	}

	/**
	 * Fills in the report screen started by the given intent, sends it and waits until the screen
	 * finishes with the sent toast.
	 */
	private void report(Intent intent, String text) {
		FanKuiJubaoAboutUs report = Robolectric.buildActivity(FanKuiJubaoAboutUs.class, intent).setup().get();
		assertEquals("举报", JokeListTest.text(report.getWindow().getDecorView(), R.id.title));
		report.edt_content.setText(text);
		report.findViewById(R.id.button_right).performClick();
		waitFor(report::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGuestOpeningTheCommentsOfARowIsAskedToSignInToCommentOrKeepAFavourite() {
		server.addJoke(alice, "a joke");
		DuanziFragment list = JokeListTest.loaded(this, startApp());
		// A guest opens the detail through the row's comment button; the header still shows the
		// author and the row's time.
		Duanzi_Detail detail = open(this, list, JokeListTest.row(list, 0).findViewById(R.id.btn_pinglun));
		assertEquals("alice", JokeListTest.text(head(detail), R.id.txt_username));
		assertEquals(list.datalist.get(0).getTime(), JokeListTest.text(head(detail), R.id.txt_datatime));
		detail.edt_content.setText("hello");
		detail.findViewById(R.id.btn_send).performClick();
		// Posting and favouriting both stop at a sign-in dialog; confirming the favourite one
		// starts Login.
		assertEquals("登陆后可评论！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		head(detail).findViewById(R.id.btn_shoucang).performClick();
		assertEquals("登陆后可收藏，前往登陆？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Neither action reached the server.
		assertTrue(server.requestCount("AddReply") + server.requestCount("AddFavorite") == 0);
	}
}
