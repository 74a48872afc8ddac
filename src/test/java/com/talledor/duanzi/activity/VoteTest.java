package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VoteTest extends AppTestBase {

	private static boolean enabled(View row, int id) {
		return row.findViewById(id).isEnabled();
	}

	@Test
	public void aRowVotesOnceAndThenBothButtonsAreOff() {
		server.addJoke(alice, "a joke");
		DuanziFragment list = JokeListTest.loaded(this, startApp());
		View row = JokeListTest.row(list, 0);
		assertTrue(enabled(row, R.id.btn_xihuan) && enabled(row, R.id.btn_cai));
		row.findViewById(R.id.btn_cai).performClick();
		waitForToast("操作成功！！！");
		View voted = JokeListTest.row(list, 0);
		assertEquals("1", JokeListTest.text(voted, R.id.btn_cai));
		assertFalse(enabled(voted, R.id.btn_xihuan) || enabled(voted, R.id.btn_cai));

		// this phone's serial has voted: the server refuses a second vote
		voted.findViewById(R.id.btn_xihuan).performClick();
		waitForToast("操作异常，请重试！！！");
		assertEquals("0", JokeListTest.text(JokeListTest.row(list, 0), R.id.btn_xihuan));
	}

	@Test
	public void theDetailHeaderVotesAndKeepsAFavouriteForASignedInUser() {
		server.addJoke(alice, "a joke");
		saveLogin(alice, "alice", false);
		DuanziFragment list = JokeListTest.loaded(this, startApp());
		Duanzi_Detail detail = DetailTest.open(this, list, 0);
		View head = DetailTest.head(detail);
		head.findViewById(R.id.btn_xihuan).performClick();
		waitForToast("操作成功！");
		assertEquals("1", JokeListTest.text(head, R.id.btn_xihuan));
		assertFalse(enabled(head, R.id.btn_xihuan) || enabled(head, R.id.btn_cai));
		ShadowToast.reset();
		head.findViewById(R.id.btn_shoucang).performClick();
		waitForToast("操作成功！");
		assertTrue(head.findViewById(R.id.btn_shoucang).isSelected());

		list.getView().findViewById(R.id.button_right).performClick();
		waitFor(() -> !list.isTasking);
		View row = JokeListTest.row(list, 0);
		assertFalse(enabled(row, R.id.btn_xihuan) || enabled(row, R.id.btn_shoucang));
	}

	@Test
	public void aGuestIsAskedToSignInToKeepAFavourite() {
		server.addJoke(alice, "a joke");
		DuanziFragment list = JokeListTest.loaded(this, startApp());
		JokeListTest.row(list, 0).findViewById(R.id.btn_shoucang).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登陆后可收藏！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Login.class.getName(),
				shadowOf(list.getActivity()).getNextStartedActivity().getComponent().getClassName());
	}
}
