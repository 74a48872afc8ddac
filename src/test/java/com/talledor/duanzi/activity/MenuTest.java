/*
 * Drives the main menu through Robolectric. It taps entries and checks which fragment fills the
 * content area, and toggles the menu with the title button and the back key. It also checks that
 * Config settings changed during a run are saved on exit and restored on the next start. The menu
 * shows eight entries for a guest and nine for an admin.
 */
package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.talledor.duanzi.config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

	/**
	 * Idles first so that a fragment transaction started by the last click is committed before the
	 * lookup.
	 */
	private Fragment shown(MainActivity main) {
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	@Test
	public void menuShowsTheTappedSectionAndTheMenuButtonToggles() {
		MainActivity main = startApp();
		assertTrue(shown(main) instanceof DuanziFragment);
		ListView actions = (ListView) main.findViewById(R.id.actions);
		assertEquals(8, actions.getAdapter().getCount());

		MainActivity.viewActionsContentView.showActions();
		// Position 6 is the notice section, which a guest may open without logging in.
		actions.performItemClick(null, 6, 0);
		Fragment notice = shown(main);
		assertTrue(notice instanceof Notice);
		assertFalse(MainActivity.viewActionsContentView.isActionsShown());

		// The left title button flips the menu, so two clicks bring it back to the hidden state.
		notice.getView().findViewById(R.id.button_left).performClick();
		assertTrue(MainActivity.viewActionsContentView.isActionsShown());
		notice.getView().findViewById(R.id.button_left).performClick();
		assertFalse(MainActivity.viewActionsContentView.isActionsShown());

		// sections that need a login ask for it instead
		actions.performItemClick(null, 3, 0);
		assertTrue(shown(main) instanceof Notice);
	}

	@Test
	public void onlyAnAdminSeesTheReviewEntry() {
		saveLogin(server.addUser("boss", "secret", "boss@example.com", true), "boss", true);
		MainActivity main = startApp();
		ListView actions = (ListView) main.findViewById(R.id.actions);
		assertEquals(9, actions.getAdapter().getCount());
		actions.performItemClick(null, 8, 0);
		assertTrue(shown(main) instanceof ShenHeFragment);
	}

	@Test
	public void backShowsTheMenuAndTwiceSavesTheSettingsForTheNextStart() {
		MainActivity main = startApp();
		Config.textsize = "1";
		Config.loadpicture = "3";
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(MainActivity.viewActionsContentView.isActionsShown());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back press opens the menu, the second only warns with a toast, and the third,
		// through pressBackToExit, finishes the activity.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		assertTrue(pressBackToExit(main));
		assertTrue(main.isFinishing());

		// These values are overwritten before the restart, so the asserts prove that the start
		// read back "1" and "3" and derived font size 14 from text size "1".
		Config.textsize = "2";
		Config.loadpicture = "1";
		startApp();
		assertEquals("1", Config.textsize);
		assertEquals(14, Config.fontsize);
		assertEquals("3", Config.loadpicture);
	}
}
