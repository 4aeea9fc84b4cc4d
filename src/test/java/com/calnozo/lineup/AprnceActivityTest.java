/*
 * Checks the appearance screen under Robolectric. Clicks on its rows change the shown value, save
 * gnset.dat and broadcast the change, and an open start screen and an open game screen both apply
 * it. A tap on the root view closes the screen.
 */
package com.calnozo.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.lineup.settings.AnimationSpeed;
import app.lineup.settings.GeneralSettings;
import app.lineup.settings.PlayerType;

import com.calnozo.lineup.conf.ui.BoxLine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The appearance screen: each click changes a value, writes gnset.dat and tells open screens. */
@RunWith(RobolectricTestRunner.class)
public class AprnceActivityTest {

	final AprnceActivity activity = Robolectric.buildActivity(AprnceActivity.class).setup().get();

	@Test
	public void clicksChangeWriteAndBroadcast() {
		List<Intent> received = new ArrayList<>();
		// Catches every settings broadcast, so that one per click can be counted.
		activity.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("com.calnozo.lineup.gset"));
		// The start and game screens are opened before the clicks, so they must pick up the
		// changes from the broadcasts.
		StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Cp);

		BoxLine volume = activity.findViewById(R.id.apr_volume);
		assertEquals("100%", volume.value.getText().toString());
		volume.performClick();
		// From 100, one click gives Off and the next gives 25%, so the volume wraps from 100 back
		// to 0.
		assertEquals("Off", volume.value.getText().toString());
		volume.performClick();
		assertEquals("25%", volume.value.getText().toString());
		BoxLine animation = activity.findViewById(R.id.apr_anim);
		animation.performClick();
		assertEquals("Fast", animation.value.getText().toString());
		activity.findViewById(R.id.apr_bkgr).performClick();
		// Delivers the queued broadcasts before anything is checked.
		ShadowLooper.idleMainLooper();

		// Two volume clicks, one animation click and one background click make four broadcasts.
		assertEquals(4, received.size());
		// One background click moves the background from 0 to 1, and both open screens see it.
		assertEquals(1, start.lastThemeId);
		assertEquals(1, game.activity.background);
		// The stored 25 reaches the sound effects as the fraction 0.25.
		assertEquals(0.25f, game.activity.controller.effects.volume, 0);
		assertEquals(AnimationSpeed.Fst.delayMs, game.activity.controller.presentation.animationDuration);
		// A fresh reader shows the values were written to the file and not only held in memory.
		GeneralSettings read = new GeneralSettings(activity);
		assertEquals(25, read.volume);
		assertEquals(AnimationSpeed.Fst, read.animationSpeed);
		assertEquals(1, read.background);
	}

	@Test
	public void tapOnTheRootCloses() {
		activity.findViewById(R.id.root).performClick();
		assertTrue(activity.isFinishing());
	}
}
