/*
 * Test helper that opens GameActivity with the chosen players and animations off, then drives it
 * with synthetic touches on column centres. Every wait goes through await, which advances the
 * Robolectric main looper and sleeps briefly so that search threads can post their results. drop
 * builds on tap, tap builds on touchColumn, and touchColumn builds on touch.
 */
package com.calnozo.lineup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.lineup.settings.AnimationSpeed;
import app.lineup.settings.PlayerType;

import com.calnozo.lineup.game.data.Column;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: opens the game screen with given settings and drives it as a user would. */
public class GameScreen {
	public final ActivityController<GameActivity> activityController;
	public final GameActivity activity;

	public static LineUp app() {
		return (LineUp) RuntimeEnvironment.getApplication();
	}

	/** Sets the players and opens the game, with animations off; other settings go on app() first. */
	public GameScreen(PlayerType player1, PlayerType player2) {
		LineUp app = app();
		app.gameRules.player1 = player1;
		app.gameRules.player2 = player2;
		// Animations stay off unless a test later sets a speed on the controller's presentation.
		app.settings.animationSpeed = AnimationSpeed.Off;
		activityController = Robolectric.buildActivity(GameActivity.class).setup();
		activity = activityController.get();
	}

	/** Runs the main looper, letting background searches and timers post to it, until done. */
	public static void await(BooleanSupplier done) {
		// The deadline is thirty seconds of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round moves the main looper's clock on by 100 ms and runs the timers due in
			// that span; the 2 ms sleep gives other threads real time to post.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a human's turn to open. */
	public void awaitHumanTurn() {
		await(() -> !activity.controller.inputLocked);
	}

	/** Touches the middle of a column, lifts, and waits until the move is played. */
	public void drop(int column) {
		int turn = tap(column);
		// The outcome check ends the wait after a game-ending move, since the turn is not advanced
		// then; GameTest shows the final turn equals the token count minus one.
		await(() -> activity.controller.turn != turn || activity.controller.outcome != null);
	}

	/** Touches the middle of a column on a human's turn and lifts; gives the turn it was. */
	public int tap(int column) {
		awaitHumanTurn();
		int turn = activity.controller.turn;
		touchColumn(column);
		return turn;
	}

	/** Touches the middle of a column and lifts, whoever's turn it is. */
	public void touchColumn(int column) {
		View columnView = activity.controller.board.getColumn(column);
		int[] at = new int[2];
		columnView.getLocationOnScreen(at);
		// Takes the screen coordinates of the column's centre: for example, a column at x 100 that
		// is 80 wide is touched at x 140.
		float x = at[0] + columnView.getWidth() / 2f, y = at[1] + columnView.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Half a second of looper time lets the effects of the lift run before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The tokens in a column. */
	public int tokens(int column) {
		return Column.getTokenCount(activity.controller.solver.tokens[column]);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
