/*
 * Covers posting a joke (TouGao), the admin review list (ShenHeFragment) and the notice list
 * (Notice). Posts go to the server and wait in the review queue, which is read through
 * Request.Get_ShenHe. Only a passed post then appears in the public list and in "my posts". Server
 * request counts show that blank input sends nothing and that an exhausted review list asks for no
 * further page.
 */
package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talledor.duanzi.utility.Post;
import com.talledor.duanzi.utility.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PostReviewNoticeTest extends AppTestBase {

	private Fragment tap(MainActivity main, int entry) {
		((ListView) main.findViewById(R.id.actions)).performItemClick(null, entry, 0);
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text, then presses the send button in the title bar.
	 */
	private void send(TouGao tougao, String content) {
		tougao.edt_content.setText(content);
		tougao.getView().findViewById(R.id.button_right).performClick();
	}

	/**
	 * Counts the entries on page 1 of the review queue as the server returns it.
	 */
	private int pending() throws Exception {
		return Request.Get_ShenHe("1").size();
	}

	@Test
	public void aGoodPostIsCountedSentAndQueuedForReview() throws Exception {
		saveLogin(alice, "alice", false);
		TouGao tougao = (TouGao) tap(startApp(), 2);
		assertEquals("我要投稿", text(tougao.getView(), R.id.title));
		// The counter shows 5 for this text: of its seven characters, the space and the line break
		// are not counted.
		tougao.edt_content.setText("一个 好\n段子");
		assertEquals("5", text(tougao.getView(), R.id.txt_count));
		send(tougao, "一个好段子");
		waitForToast("发送成功！");
		// A successful send clears the editor.
		assertEquals("", tougao.edt_content.getText().toString());
		assertEquals("一个好段子", Request.Get_ShenHe("1").get(0).getContent()); // pending review
	}

	@Test
	public void postingNeedsLoginAndRefusesBlankAndSensitiveText() throws Exception {
		MainActivity main = startApp();
		assertFalse(tap(main, 2) instanceof TouGao);
		assertEquals("登陆后可投稿！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		saveLogin(alice, "alice", false);
		TouGao tougao = (TouGao) tap(startApp(), 2);
		// Whitespace-only text is refused before any request is made, as the Push count of 0
		// proves.
		send(tougao, " \n ");
		waitForToast("请输入有效内容！");
		assertEquals(0, server.requestCount("Push"));
		server.addSensitiveWord("赌博");
		send(tougao, "来赌博吧");
		waitForToast("内容含敏感信息，提交失败！！");
		// After the sensitive-word refusal the text stays in the editor, and nothing is queued.
		assertEquals("来赌博吧", tougao.edt_content.getText().toString());
		assertEquals(0, pending());
	}

	@Test
	public void reviewPagesPassesAndRejectsAndAPassedPostIsPublished() throws Exception {
		// 22 pending posts fill one page of 20 and a second page of 2.
		for (int i = 1; i <= 22; i++)
			Post.Post_JuBaoAndFanKuiAndTouGao("r=api/Push", alice, "", "", "", "待审" + i, "nopic", "nopic");
		saveLogin(alice, "alice", true);
		MainActivity main = startApp();
		ShenHeFragment shenhe = (ShenHeFragment) tap(main, 8);
		waitFor(() -> shenhe.datalist.size() == 20);
		scrollToEnd(shenhe.mylistview);
		waitFor(() -> shenhe.datalist.size() == 22);
		// Both pages are loaded, so another scroll to the end must not send a further checklist
		// request.
		int requests = server.requestCount("checklist");
		scrollToEnd(shenhe.mylistview);
		idle();
		assertEquals(requests, server.requestCount("checklist"));
		shenhe.getView().findViewById(R.id.button_right).performClick();
		waitFor(() -> !shenhe.isTasking);
		assertEquals(20, shenhe.datalist.size()); // the refresh loads page 1 again

		View row = shenhe.adapter.getView(0, null, shenhe.mylistview);
		assertEquals("待审1", text(row, R.id.txt_content));
		assertEquals("alice", text(row, R.id.txt_username));
		assertEquals(shenhe.datalist.get(0).getTime(), text(row, R.id.txt_datatime));
		row.findViewById(R.id.btn_tongguo).performClick();
		// Passing the first post moves the second one to the top; with 21 still pending, the list
		// shows a full 20.
		waitFor(() -> "待审2".equals(shenhe.datalist.get(0).getContent()));
		assertEquals(20, shenhe.datalist.size());
		// The stale row still refers to the post already passed, so pressing it again is reported
		// as a failed review.
		row.findViewById(R.id.btn_tongguo).performClick();
		waitForToast("审核失败");
		// A freshly bound row for position 0, which now holds the second post, is rejected.
		shenhe.adapter.getView(0, null, shenhe.mylistview).findViewById(R.id.btn_butongguo).performClick();
		waitFor(() -> "待审3".equals(shenhe.datalist.get(0).getContent()));
		// 22 minus one passed and one rejected leaves 20 pending.
		assertEquals(20, pending());

		DuanziFragment jokes = (DuanziFragment) tap(main, 0);
		waitFor(() -> jokes.datalist.size() == 1);
		// Only the passed post is published; the rejected and pending ones stay out of the joke
		// list.
		assertEquals("待审1", jokes.datalist.get(0).getContent());
		DuanziFragment mine = (DuanziFragment) tap(main, 3);
		waitFor(() -> mine.datalist.size() == 1);
		assertEquals("我的投稿", text(mine.getView(), R.id.title));
		assertEquals("待审1", mine.datalist.get(0).getContent());
	}

	@Test
	public void noticesListRefreshEndsAPullAndOpenTheirPage() {
		server.addNotice("停服通知", "<p>今晚停服</p>");
		Notice notice = (Notice) tap(startApp(), 6);
		waitFor(() -> notice.adapter.getCount() == 1);
		server.addNotice("新版本", "<p>1.1</p>");
		notice.getView().findViewById(R.id.button_right).performClick();
		waitFor(() -> notice.adapter.getCount() == 2);
		ListView list = (ListView) notice.getView().findViewById(R.id.mylistview);
		// After the pull, the header must show its idle text again, which proves that the refresh
		// ended the pull.
		JokeListTest.pull(list);
		View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		assertEquals("下拉刷新", ((TextView) header).getText().toString());
		TextView row = (TextView) notice.adapter.getView(1, null, list);
		// The older notice sits at position 1, under the one added later, and its title is
		// indented by four spaces.
		assertEquals("    停服通知", row.getText().toString());

		row.performClick();
		Intent intent = shadowOf(notice.getActivity()).getNextStartedActivity();
		WebIntroduceActivity page = Robolectric.buildActivity(WebIntroduceActivity.class, intent).setup().get();
		assertEquals("通知详情", text(page.getWindow().getDecorView(), R.id.title));
		String url = shadowOf((WebView) page.findViewById(R.id.aboutus_webview)).getLastLoadedUrl();
		// The detail page loads a URL built from the notice's id on the test server.
		assertEquals("http://" + server.host() + "/notice/1", url);
	}
}
