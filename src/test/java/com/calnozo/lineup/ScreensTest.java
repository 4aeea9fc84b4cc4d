/*
 * Drives the info, promo and game screens under Robolectric, checking what each one loads or
 * starts and that each keeps its state and changes layout when the orientation changes. rotate is
 * also used by StartupActivityTest: it sets the resource qualifiers first and then gives the
 * activity controller a configuration copied from the resulting resources, so the activity goes
 * through a real configuration change. The game test works through GameScreen, which holds both
 * the activity and its activity controller.
 */
package com.calnozo.lineup;

import static com.calnozo.lineup.GameScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.game.flow.GameController;
import app.lineup.settings.PlayerType;
import app.lineup.ui.DeveloperLinkListener;
import app.lineup.ui.PromoAdapter;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The info and promo screens, and rotation of the screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The qualifiers must be set before the Configuration is copied, because the copy is read from
	 * the application's resources; "+land" or "+port" adds an orientation to the qualifiers
	 * already set.
	 */
	static void rotate(ActivityController<?> controller, String orientation) {
		RuntimeEnvironment.setQualifiers(orientation);
		controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
	}

	@Test
	public void infoFromTheGameShowsPlayAndTheSummary() {
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		// The intent that the info click starts is taken from the shadow's queue and used to build
		// InfoActivity, so any extras the game screen put on it reach the info screen.
		game.activity.findViewById(R.id.info).performClick();
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		ActivityController<InfoActivity> controller = Robolectric.buildActivity(InfoActivity.class, intent).setup();
		InfoActivity info = controller.get();
		// The "#play" fragment on the base URL, together with a page containing the element of
		// that id, shows that the info screen opened at the play section.
		assertEquals("file:///android_asset/html/dflt/info.html#play",
				shadowOf(info.webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(info.webView).getLastLoadDataWithBaseURL().data.contains("id=\"play\""));
		// A fresh game has no finished games or matches, so both summary counts read 0 : 0.
		assertEquals("0 : 0", ((TextView) info.findViewById(R.id.statGms)).getText().toString());
		assertEquals("0 : 0", ((TextView) info.findViewById(R.id.statMts)).getText().toString());

		rotate(controller, "+land");
		// In landscape, the row that holds statGms inside smryHolder must lie horizontal, and the
		// counts must survive the change.
		LinearLayout summary = (LinearLayout) ((LinearLayout) info.findViewById(R.id.smryHolder).findViewById(R.id.statGms).getParent());
		assertEquals(LinearLayout.HORIZONTAL, summary.getOrientation());
		assertEquals("0 : 0", ((TextView) info.findViewById(R.id.statMts)).getText().toString());
	}

	@Test
	public void promoRowAndDeveloperLinkOpenTheirStorePages() {
		// Registers an activity with a VIEW filter for http, so the package manager can resolve
		// the links that the screen starts.
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addDataScheme("http");
		view.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, view);

		ActivityController<PtGmActivity> controller = Robolectric.buildActivity(PtGmActivity.class).setup();
		PtGmActivity promo = controller.get();
		ListView list = promo.findViewById(R.id.pg_list);
		// Row 0 is taken straight from the adapter, and performItemClick calls the list's item
		// listener for position 0.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.calnozo.lineup"),
				shadowOf(promo).getNextStartedActivity().getData());
		((View) promo.findViewById(R.id.pg_listlnk).getParent()).performClick();
		// The click goes to the parent of pg_listlnk, and it must start a view intent for
		// DeveloperLinkListener.URL.
		assertEquals(Uri.parse(DeveloperLinkListener.URL), shadowOf(promo).getNextStartedActivity().getData());

		// The same adapter is read before and after the rotation, and landscape rows must be
		// shorter than portrait ones.
		int portrait = ((PromoAdapter) list.getAdapter()).rowHeight;
		rotate(controller, "+land");
		assertTrue(((PromoAdapter) list.getAdapter()).rowHeight < portrait);
	}

	@Test
	public void gameGoesOnAcrossARotation() {
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		// Later asserts read this same reference after the rotations, so the game state must stay
		// in this controller.
		GameController controller = game.activity.controller;
		// Two drops into column 3 and one into column 2 leave turn at 3 and two tokens in column
		// 3.
		game.drop(3);
		game.drop(3);
		game.drop(2);
		rotate(game.activityController, "+land");
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, game.activity.orientation);
		// The test waits for the board to be laid out wider than tall, then runs posted work for
		// up to one second before it checks.
		await(() -> controller.board.getWidth() > controller.board.getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, controller.turn);
		// Slot 1 of column 3 is the second token, and it must still be shown after the new layout.
		assertEquals(View.VISIBLE, controller.board.getTokenView(controller.board.getColumn(3), 1).getVisibility());
		// A drop after the rotation: column 4 gets its first token, column 3 keeps two, and turn
		// becomes 4 and stays 4 after rotating back.
		game.drop(4);
		assertEquals(1, game.tokens(4));
		assertEquals(2, game.tokens(3));
		rotate(game.activityController, "+port");
		assertEquals(4, controller.turn);
	}
}
