/*
 * Plays whole games through GameScreen and checks the board, the messages and the controller's
 * state. The cases are human wins by touch, computer-only games, draws, the search's choices, the
 * variants, pop-out and the larger board.
 */
package com.calnozo.lineup;

import static com.calnozo.lineup.GameScreen.app;
import static com.calnozo.lineup.GameScreen.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.game.flow.GameController;
import app.lineup.settings.AnimationSpeed;
import app.lineup.settings.BoardSize;
import app.lineup.settings.PlayerSettings;
import app.lineup.settings.PlayerType;
import app.lineup.settings.Variant;
import game.search.PendingNode;
import game.search.SearchContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Games played through the game screen: human touches, the computer, the variants. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void humanGameByTouchEndsWithTheWinnerNamed() {
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		// Alternating moves give side 0 four tokens in column 0, slots 0 to 3, while side 1 has
		// three in column 1.
		for (int column : new int[] {0, 1, 0, 1, 0, 1, 0})
			game.drop(column);
		GameController controller = game.activity.controller;
		assertEquals(4, game.tokens(0));
		assertEquals(View.VISIBLE, game.activity.controller.board.getTokenView(controller.board.getColumn(0), 3).getVisibility());
		assertEquals(0, controller.outcome.winner);
		// the line is drawn from the bottom token of column 0 upwards
		assertEquals(controller.outcome, controller.board.outcomeView.outcome);
		assertEquals(0, controller.outcome.fromColumn);
		assertEquals(1, controller.outcome.stepSlot);

		TextView message = game.activity.findViewById(R.id.message);
		assertEquals("Human 1 wins", message.getText().toString());
		// The first seven characters, "Human 1", carry side 0's colour.
		ForegroundColorSpan[] colour = ((Spanned) message.getText()).getSpans(0, 7, ForegroundColorSpan.class);
		assertEquals(PlayerSettings.playerColour(game.activity.getResources(), 0), colour[0].getForegroundColor());
		assertEquals("1 : 0", ((TextView) game.activity.findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void computersPlayAGameToItsEnd() {
		// Depth 1 keeps both searches short; values on app() must be set before GameScreen opens
		// the activity.
		app().gameRules.difficulty = 1;
		GameScreen game = new GameScreen(PlayerType.Cp, PlayerType.Cp);
		await(() -> game.activity.controller.outcome != null);
		int tokens = 0;
		for (int c = 0; c < 7; c++)
			tokens += game.tokens(c);
		// The turn counts from 0 and is not advanced after the last move, so a game ending on its
		// 20th token stops at turn 19. The sum covers the 7 columns of the default board.
		assertEquals(game.activity.controller.turn + 1, tokens);
	}

	@Test
	public void computersSearchFillsTheBarInItsSidesColour() {
		app().gameRules.difficulty = 1;
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Cp);
		game.drop(3);
		game.awaitHumanTurn();
		// the drawable that the search set shows the bar's level in Computer 2's colour
		ProgressBar bar = game.activity.progressBar;
		// With the default maximum of 100, progress 40 fills the left 40 of the 100 pixels drawn
		// below.
		bar.setProgress(40);
		Drawable progress = bar.getProgressDrawable();
		progress.setBounds(0, 0, 100, 1);
		Bitmap drawn = Bitmap.createBitmap(100, 1, Bitmap.Config.ARGB_8888);
		progress.draw(new Canvas(drawn));
		// Pixel 20 lies in the filled part and is red; pixel 60 lies beyond it and stays fully
		// transparent.
		assertEquals(game.activity.getColor(R.color.sideRed), drawn.getPixel(20, 0));
		assertEquals(0, drawn.getPixel(60, 0));
	}

	@Test
	public void fullBoardIsADraw() {
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		// The 42 drops fill all 42 cells of the 7 × 6 board, and the test requires that their
		// order makes no line of four.
		for (char column : "012345601234560123456103254061234560123456".toCharArray())
			game.drop(column - '0');
		assertEquals(-1, game.activity.controller.outcome.winner);
		// A draw credits each side 1 in wins, half of the 2 that a win counts.
		assertArrayEquals(new int[] {1, 1}, game.activity.controller.wins);
		assertEquals("Draw", ((TextView) game.activity.findViewById(R.id.message)).getText().toString());
	}

	static int searchedColumn(GameController controller, int side) {
		// Replaces the solver's cached node with a fresh PendingNode(-1), then runs the drop
		// search for the given side on the test thread and returns the column it picks.
		controller.solver.cachedNode = new PendingNode(-1);
		SearchContext.Choice choice = new GameController.DropTask(controller, side).compute();
		return choice.column;
	}

	@Test
	public void searchTakesTheWinAndBlocksTheOpponents() {
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		// Side 0 holds columns 0 to 2 of the bottom row and side 1 has two tokens in column 6. So
		// column 3 first blocks for side 1, and after side 1 plays 5 it wins for side 0.
		for (int column : new int[] {0, 6, 1, 6, 2})
			game.drop(column);
		game.awaitHumanTurn();
		assertEquals(3, searchedColumn(game.activity.controller, 1));
		game.drop(5);
		game.awaitHumanTurn();
		assertEquals(3, searchedColumn(game.activity.controller, 0));
	}

	@Test
	public void centreColumnIsClosedOnTheFirstMoveOfSOut() {
		app().limits.variantFr = Variant.SOut;
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		// This uses tap, not drop: the refused move leaves the turn unchanged, so drop's wait
		// would run into the timeout.
		game.tap(3);
		assertEquals(0, game.activity.controller.turn);
		// Once side 0 has played elsewhere, column 3 takes side 1's token.
		game.drop(2);
		game.drop(3);
		assertEquals(1, game.tokens(3));
	}

	@Test
	public void preFilledOuterColumnsStayOutOfPlay() {
		app().limits.variantFr = Variant.Pfl;
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		game.awaitHumanTurn();
		// Columns 0 and 6 start full with 6 tokens each; taps on them play nothing and the turn
		// stays 0.
		assertEquals(6, game.tokens(0));
		assertEquals(6, game.tokens(6));
		game.tap(0);
		game.tap(6);
		assertEquals(0, game.activity.controller.turn);
		game.drop(1);
		assertEquals(1, game.tokens(1));
	}

	@Test
	public void popOutTakesTheOwnBottomToken() {
		app().limits.popOut = true;
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		// the column moves down animated
		game.activity.controller.presentation.setAnimationSpeed(AnimationSpeed.Mdr);
		game.drop(2);
		// Side 0 has dropped into 2 and side 1 into 4, so it is side 0's turn again, turn 2.
		game.drop(4);
		game.awaitHumanTurn();
		// touch side 0's bottom token in column 2
		View token = game.activity.controller.board.getTokenView(game.activity.controller.board.getColumn(2), 0);
		int[] at = new int[2];
		token.getLocationOnScreen(at);
		float x = at[0] + token.getWidth() / 2f, y = at[1] + token.getHeight() / 2f;
		game.touch(MotionEvent.ACTION_DOWN, x, y);
		// Touching down on one's own bottom token selects a pop-out before the lift plays it.
		assertTrue(game.activity.controller.board.popoutSelection);
		game.touch(MotionEvent.ACTION_UP, x, y);
		await(() -> game.activity.controller.turn == 3);
		assertEquals(0, game.tokens(2));
		// The last move is recorded as column 2 with the 0x100 bit set, that is 258.
		assertEquals(0x100 | 2, game.activity.controller.lastPositions[0]);
	}

	@Test
	public void longBoardHasNineColumnsOfSeven() {
		app().limits.boardSize = BoardSize.Fv;
		GameScreen game = new GameScreen(PlayerType.Hm, PlayerType.Hm);
		// the token falls animated
		game.activity.controller.presentation.setAnimationSpeed(AnimationSpeed.Slw);
		// Column 8 is the last of Fv's 9 columns.
		game.drop(8);
		assertEquals(9, game.activity.controller.board.columnsLayout.getChildCount());
		assertEquals(7, game.activity.controller.board.getColumn(8).getChildCount());
		assertEquals(1, game.tokens(8));
		// After layout, the outcome view holds a drawing buffer.
		assertNotNull(game.activity.controller.board.outcomeView.buffer);
	}
}
