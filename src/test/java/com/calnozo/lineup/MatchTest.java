/*
 * Plays matches through GameScreen and checks what follows a game. The cases are result and match
 * messages, the next game's starting side, the per-side clock and time limit, the back-key pause
 * and exit, leaving while computer threads run, and the drop sound. Sound checks read each
 * effect's lastStreamId, and computer threads are reached through the controller's task fields.
 */
package com.calnozo.lineup;

import static com.calnozo.lineup.GameScreen.app;
import static com.calnozo.lineup.GameScreen.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.game.flow.GameController;
import app.lineup.settings.PlayerType;
import app.lineup.settings.TimeLimit;
import app.lineup.util.SoundPlayer;
import app.stats.StatSummary;

import com.calnozo.lineup.game.data.Column;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Results and matches, the clock, the back key and the sounds. */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

	@Before
	public void clearSounds() {
		// Enum constants live for the whole JVM, so stream ids left by earlier tests are cleared
		// before each one.
		for (SoundPlayer.SoundEffect effect : SoundPlayer.SoundEffect.values())
			effect.lastStreamId = 0;
	}

	static String message(GameScreen game) {
		return ((TextView) game.activity.findViewById(R.id.message)).getText().toString();
	}

	/** Clicks the result view once it shows. */
	static void dismissResult(GameScreen game) {
		View result = game.activity.findViewById(R.id.gameResultView);
		// The result view takes clicks only once the presentation enables input.
		await(() -> game.activity.controller.presentation.inputEnabled);
		result.performClick();
	}

	@Test
	public void oneGameMatchEndsClosesAndCountsInSummary() {
		// Index 0 of PlayerSettings.choices is a one-game match.
		app().gameRules.choiceIndex = 0;
		app().gameRules.difficulty = 1;
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Cp);
		GameController controller = game.activity.controller;
		// the human takes the leftmost open column until the game ends
		for (;;) {
			// Wakes on the human's turn or on the end of the game, whichever comes first.
			await(() -> !controller.inputLocked || controller.outcome != null);
			if (controller.outcome != null)
				break;
			int column = 0;
			// Skips columns already holding all 6 tokens of the default board.
			while (Column.getTokenCount(controller.solver.tokens[column]) == 6)
				column++;
			game.drop(column);
		}
		// Copied before the result is dismissed, because the expected match message and totals are
		// derived from it.
		int[] wins = controller.wins.clone();
		dismissResult(game);
		// The first click ends the one-game match, and the result view then shows again with the
		// match message.
		await(() -> controller.ended && game.activity.findViewById(R.id.gameResultView).getVisibility() == View.VISIBLE);
		String expected = wins[0] == wins[1] ? "The match is drawn"
				: (wins[0] > wins[1] ? "Human 1" : "Computer 2") + " wins the match";
		assertEquals(expected, message(game));
		dismissResult(game);
		// The second click closes the game screen.
		await(() -> game.activity.isFinishing());

		StatSummary summary = new StatSummary(game.activity);
		// Game totals equal the controller's wins, and the single match adds 2 in all to the two
		// match totals.
		assertArrayEquals(new long[] {wins[0], wins[1]}, summary.gameTotals);
		assertEquals(2, summary.matchTotals[0] + summary.matchTotals[1]);
	}

	@Test
	public void nextGameOfTheMatchStartsWithTheOtherSide() {
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		GameController controller = game.activity.controller;
		for (int column : new int[] {0, 1, 0, 1, 0, 1, 0})
			game.drop(column);
		dismissResult(game);
		// Side 0 won the first of the default 3 games, so the match goes on.
		await(() -> controller.gamesPlayed == 1);
		assertFalse(controller.ended);
		// a click on the board starts the next game before the delay
		controller.board.performClick();
		await(() -> controller.outcome == null && !controller.inputLocked);
		// The second game opens with player 2 to move, the side that did not start the first game.
		assertEquals(1, controller.mapPlayer(controller.turn & 1));
		assertEquals(View.VISIBLE, game.activity.moveViews[1].getVisibility());
		// The score still counts only the first game.
		assertEquals("1 : 0", ((TextView) game.activity.findViewById(R.id.score)).getText().toString());
		game.drop(3);
		assertEquals(1, Column.getTokenCount(controller.solver.tokens[3]));
	}

	@Test
	public void reachingTheTimeLimitLosesTheGame() {
		app().limits.timeLimit = TimeLimit.Short;
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		GameController controller = game.activity.controller;
		// the dashboard names the limit in minutes
		assertEquals("Games: 3 Time: 5 min", ((TextView) game.activity.findViewById(R.id.flavour)).getText().toString());
		game.awaitHumanTurn();
		// Shrinks the limit to one second, so the clock runs out within a few rounds of await.
		controller.timeLimitMs = 1000;
		await(() -> controller.outcome != null);
		assertEquals(1, controller.outcome.winner);
		// A win counts 2, so side 1's win on time shows as 0 : 1 in the score.
		assertArrayEquals(new int[] {0, 2}, controller.wins);
		assertEquals("Time expired\nHuman 2 wins", message(game));
		// Elapsed time shows as minutes and two-digit seconds, so 1000 ms appears as 0:01.
		assertEquals("0:0" + controller.elapsedTimes[0] / 1000, game.activity.timeViews[0].getText().toString());
		assertTrue(SoundPlayer.SoundEffect.TimeUp.lastStreamId != 0);
		// the board takes no further move and the loss counts once
		game.touchColumn(0);
		assertEquals(0, game.tokens(0));
		assertEquals("0 : 1", ((TextView) game.activity.findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void liftOverAFullColumnPlaysNothingAndTheClockRunsOn() {
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		GameController controller = game.activity.controller;
		// Six alternating drops fill column 6 with no four of one side, so the game goes on at
		// turn 6, which is side 0's turn.
		for (int i = 0; i < 6; i++)
			game.drop(6);
		// This uses tap, not drop, because the refused move leaves the turn where it was.
		game.tap(6);
		assertEquals(6, controller.turn);
		long elapsed = controller.elapsedTimes[0];
		// The clock of the side to move keeps counting after the refused move.
		await(() -> controller.elapsedTimes[0] > elapsed);
	}

	@Test
	public void backKeyPausesAndAsks() throws Exception {
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		GameController controller = game.activity.controller;
		game.awaitHumanTurn();
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With a human playing, the back key pauses the game and asks a question.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(controller.pauseLock);
		assertEquals(View.INVISIBLE, controller.board.getVisibility());
		// the clock holds while paused
		long elapsed = controller.elapsedTimes[0];
		// Real time passes and the looper runs, yet the paused clock must not move.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(elapsed, controller.elapsedTimes[0]);

		// The negative answer resumes the game: the pause lock is released and the board shows
		// again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.pauseLock);
		assertEquals(View.VISIBLE, controller.board.getVisibility());

		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Cancelling the question also resumes the game.
		ShadowAlertDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.pauseLock);

		// A third question, answered yes, finishes the activity.
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void backKeyWithoutHumanLeavesAtOnce() {
		GameScreen game = new GameScreen(PlayerType.Cp, PlayerType.Cp);
		// With no human playing, the back key finishes the activity at once and shows no dialog.
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	/** Runs the main looper's tasks one by one until the board's prelude search has started. */
	static Thread awaitPrelude(GameController controller) {
		// Running single tasks lets the caller act before the looper runs anything queued after
		// the prelude's start.
		await(() -> controller.tickTask != null);
		while (controller.computeTask == null)
			shadowOf(Looper.getMainLooper()).runOneTask();
		return controller.computeTask;
	}

	@Test
	public void leavingDuringThePreludeStartsNoTurn() throws Exception {
		GameScreen game = new GameScreen(PlayerType.Cp, PlayerType.Cp);
		GameController controller = game.activity.controller;
		Thread prelude = awaitPrelude(controller);
		// With two computers the back key leaves at once. The prelude thread is then allowed to
		// finish and the looper is drained, and by then no turn's search may have started.
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		prelude.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(controller.dropTask);
	}

	@Test
	public void leavingWhileTheComputerWaitsEndsItsSearch() throws Exception {
		GameScreen game = new GameScreen(PlayerType.Cp, PlayerType.Hm);
		GameController controller = game.activity.controller;
		// The prelude is allowed to finish before the pause.
		awaitPrelude(controller).join();
		// paused before the computer's turn starts: its search waits for the resume
		game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		Thread search = controller.dropTask;
		// Polls for up to about 5 seconds until the search thread blocks while it waits for the
		// resume.
		for (int i = 0; search.getState() != Thread.State.WAITING; i++) {
			assertTrue(i < 5000);
			Thread.sleep(1);
		}
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Leaving instead of resuming must end the waiting search within 5 seconds.
		search.join(5000);
		assertFalse(search.isAlive());
	}

	@Test
	public void dropPlaysItsSoundUnlessTheVolumeIsZero() {
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		game.drop(2);
		assertTrue(SoundPlayer.SoundEffect.Drop.lastStreamId != 0);
		// Cleared so that the second drop's check sees only its own sound.
		SoundPlayer.SoundEffect.Drop.lastStreamId = 0;
		game.activity.controller.effects.volume = 0;
		game.drop(2);
		// The second drop still plays, putting a second token in column 2.
		assertEquals(2, game.tokens(2));
		assertEquals(0, SoundPlayer.SoundEffect.Drop.lastStreamId);
	}
}
