/*
 * Tests of the recommend menu entry, which loads an ad-wall configuration from the test server and
 * opens one wall per ration as an alert dialog. recommend swaps the offer's AdViewInterface for
 * one that counts onDisplayAd calls in displayed. The server records each impression and config
 * request, and the assertions read them back.
 */
package com.talledor.duanzi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrorio.adwall.AdViewInterface;
import com.selrorio.adwall.AdViewOffer;
import com.selrorio.adwall.adapters.AdViewAdapter;
import com.selrorio.adwall.adapters.WapsAdView;
import com.selrorio.adwall.logging.AdWallLogger;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class AdWallTest extends AppTestBase {
	/**
	 * The app id the test rations are registered under.
	 */
	private static final String APP = "ADVIEW_APP_ID_PLACEHOLDER";
	private int displayed;

	/** Opens 推荐 on MainActivity's offer (its AdViewInterface replaced by a counting one) and returns it. */
	private AdViewOffer recommend(MainActivity main) {
		AdViewOffer offer = ReflectionHelpers.getField(main, "adViewOffer");
		// Confirms MainActivity is the offer's listener before the counting one replaces it.
		assertSame(main, ReflectionHelpers.getField(offer, "adViewInterface"));
		offer.setAdViewInterface(new AdViewInterface() {
			public void onShowWall(List list) {
			}

			public void onDisplayAd() {
				displayed++;
			}

			public void onClickAd() {
			}
		});
		tapRecommend(main);
		return offer;
	}

	/**
	 * Position 7 of the menu list is the recommend entry.
	 */
	private static void tapRecommend(MainActivity main) {
		((ListView) main.findViewById(R.id.actions)).performItemClick(null, 7, 0);
	}

	/**
	 * Keeps waiting while the latest alert dialog has another title, then dismisses the matching
	 * one before returning it.
	 */
	private AlertDialog waitForWall(String title) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
		wall.dismiss();
		return wall;
	}

	@Test
	public void recommendOpensTheWallsInPriorityOrderAndReportsEachImpressionAfterAFailedLoad() throws Exception {
		server.addRation(APP, "{\"nid\":\"dm1\",\"type\":8,\"priority\":2,\"key\":\"dm-pub\"}");
		// The ration with priority 1 opens first; priority 2 opens only after rotation.
		server.addRation(APP, "{\"nid\":\"ym1\",\"type\":3,\"priority\":1,\"key\":\"ym-id\",\"key2\":\"ym-secret\"}");
		MainActivity main = startApp();
		// the config load that a tap makes fails while the config address does not answer
		AdWallLogger.buildUrls("127.0.0.1:1");
		assertNull(AdViewOffer.adViewManager.getRollover());
		AdWallLogger.buildUrls(server.host());
		AdViewOffer offer = recommend(main);
		AlertDialog wall = waitForWall("YouMi 推荐墙");
		String message = shadowOf(wall).getMessage().toString();
		// The wall's message shows the ration's key and key2.
		assertTrue(message, message.contains("AppId: ym-id") && message.contains("Secret: ym-secret"));
		waitFor(() -> displayed == 1 && server.impressions().size() == 1);
		// Each impression is recorded as the ration's nid and type.
		assertEquals(Arrays.asList("ym1,3"), server.impressions());
		AdViewAdapter.onClickAd();
		AdViewAdapter.recyle();

		offer.rotateThreadedNow();
		wall = waitForWall("Domob 积分墙");
		assertTrue(shadowOf(wall).getMessage().toString().contains("PublisherId: dm-pub"));
		waitFor(() -> displayed == 2 && server.impressions().size() == 2);
		assertEquals("dm1,8", server.impressions().get(1));
		AdViewAdapter.onClickAd();
		AdViewAdapter.recyle();

		tapRecommend(main);
		waitForWall("YouMi 推荐墙");
		// The second tap reuses the loaded config: the failed load went to another address, so
		// only the first tap's request counts.
		assertEquals(1, server.requestCount("adwall_config"));
	}

	@Test
	public void withNoRationNothingOpens() {
		recommend(startApp());
		assertNull(AdViewOffer.adViewManager.getRollover()); // waits for the config the tap loads
		idle();
		// With no ration, one config request is made and no dialog or impression follows.
		assertEquals(1, server.requestCount("adwall_config"));
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, displayed);
	}

	@Test
	public void wapsOffersScreenOpensFromItsManifestEntry() throws Exception {
		ComponentName waps = new ComponentName(RuntimeEnvironment.getApplication(), WapsAdView.class);
		// Throws if the manifest has no entry for the activity, failing the test.
		RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(waps, 0);
		WapsAdView screen = Robolectric.buildActivity(WapsAdView.class).setup().get();
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// The first child of the content view is the title text.
		assertEquals("Waps 积分墙", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
