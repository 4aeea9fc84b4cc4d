/*
 * Checks the start screen and the LineUp application that holds its settings. Each line is a
 * BoxLine whose value text shows the current choice; the tests click lines and read back both that
 * text and the app's gameRules and limits fields. Apply is checked for the activity it starts, the
 * dirty flags it clears and the files it writes, and rotation for the values it keeps and the
 * landscape layout.
 */
package com.calnozo.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.lineup.settings.BoardSize;
import app.lineup.settings.PlayerType;
import app.lineup.settings.TimeLimit;
import app.lineup.settings.Variant;

import com.calnozo.lineup.conf.ui.BoxLine;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start screen: its lines, Apply and the files it writes, Info, rotation. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh activity, which setup
	 * has taken through to visible.
	 */
	final ActivityController<StartupActivity> controller = Robolectric.buildActivity(StartupActivity.class).setup();
	final StartupActivity activity = controller.get();
	final LineUp app = (LineUp) activity.getApplication();

	/**
	 * Throws ClassCastException if the id names a view that isn't a BoxLine.
	 */
	String value(int id) {
		return ((BoxLine) activity.findViewById(id)).value.getText().toString();
	}

	void click(int id, int times) {
		for (int i = 0; i < times; i++)
			activity.findViewById(id).performClick();
	}

	@Test
	public void eachLineCycles() {
		// Player 1 starts as Human; player 2 must start as Computer, since one click on player 1
		// leaves two computers.
		assertEquals("Human", value(R.id.st_player1));
		click(R.id.st_player1, 1);
		assertEquals("Computer", value(R.id.st_player1));
		// two computers: nothing to swap
		assertEquals(View.GONE, activity.findViewById(R.id.st_swap_players).getVisibility());
		// One human and one computer make swapping possible, so the swap line appears.
		click(R.id.st_player2, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.st_swap_players).getVisibility());
		click(R.id.st_player1, 1);
		// two humans: no depth line in portrait
		assertEquals(View.GONE, activity.findViewById(R.id.st_compDepth).getVisibility());
		// Sets player 2 back to Computer, which leaves player 1 Human and player 2 Computer for
		// the swap check below.
		click(R.id.st_player2, 1);

		// Counts from the defaults: games-in-match reads 5 after one click and 1 after two, and
		// depth reads 4 after two clicks and 1 after four.
		click(R.id.st_gamesInMatch, 2);
		assertEquals("1", value(R.id.st_gamesInMatch));
		click(R.id.st_compDepth, 4);
		assertEquals("1", value(R.id.st_compDepth));

		click(R.id.st_variation, 1);
		assertEquals("Circular", value(R.id.st_variation));
		click(R.id.st_board_style, 1);
		// One click switches limits.boardSize to Fv, and the variant line then shows that board's
		// own variant, not the Circular chosen on the first board.
		assertEquals(BoardSize.Fv, app.limits.boardSize);
		assertEquals("9 × 7", value(R.id.st_board_style));
		// each board keeps its own variant
		assertEquals("Plain", value(R.id.st_variation));
		click(R.id.st_timeLimit, 4);
		assertEquals("5 min", value(R.id.st_timeLimit));

		click(R.id.st_swap_players, 1);
		assertEquals(PlayerType.Cp, app.gameRules.player1);
		assertEquals("Human", value(R.id.st_player2));
		((CompoundButton) activity.findViewById(R.id.st_pop_out)).setChecked(true);
		// Checking the switch writes limits.popOut at once, without Apply.
		assertTrue(app.limits.popOut);
	}

	@Test
	public void applyWritesTheChangedSettingsAndOpensTheGame() {
		// Player 2 is already Computer, so after this click both players are Cp.
		click(R.id.st_player1, 1);
		click(R.id.st_gamesInMatch, 1);
		click(R.id.st_compDepth, 1);
		click(R.id.st_board_style, 1);
		// Three clicks change only the Fv board's variant, to Pfl; the Fr variant stays Std, as
		// the read-back shows.
		click(R.id.st_variation, 3);
		click(R.id.st_timeLimit, 2);
		((CompoundButton) activity.findViewById(R.id.st_pop_out)).setChecked(true);
		click(R.id.apply, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
		// Apply clears both flags once it has written.
		assertFalse(activity.settingsDirty || activity.flavourDirty);

		// the app reads them back when it starts again
		app.onCreate();
		// onCreate reloads from the files: one click on games gives selectedChoice 5, one on depth
		// gives difficulty 3, and two on time limit give Long.
		assertEquals(PlayerType.Cp, app.gameRules.player1);
		assertEquals(PlayerType.Cp, app.gameRules.player2);
		assertEquals(5, app.gameRules.selectedChoice());
		assertEquals(3, app.gameRules.difficulty);
		assertEquals(BoardSize.Fv, app.limits.boardSize);
		assertEquals(Variant.Pfl, app.limits.variantFv);
		assertEquals(Variant.Std, app.limits.variantFr);
		assertEquals(TimeLimit.Long, app.limits.timeLimit);
		assertTrue(app.limits.popOut);
	}

	@Test
	public void applyLeavesAnUnchangedGroupUnwritten() {
		// Only the time limit changes, so only flvr.dat is written and plset.dat never appears; a
		// group is written only when its own flag is set.
		click(R.id.st_timeLimit, 1);
		click(R.id.apply, 1);
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(new File(files, "flvr.dat").exists());
		assertFalse(new File(files, "plset.dat").exists());
	}

	@Test
	public void infoOpensTheFlavoursSection() {
		// Info passes the "#flavours" fragment as the args extra, where the game screen opens info
		// at "#play".
		click(R.id.info, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("#flavours", next.getStringExtra("com.calnozo.lineup.args"));
	}

	@Test
	public void rotationKeepsTheValues() {
		// Two depth clicks give 4, and one games click gives 5.
		click(R.id.st_compDepth, 2);
		click(R.id.st_player1, 1);
		click(R.id.st_gamesInMatch, 1);
		ScreensTest.rotate(controller, "+land");
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, activity.orientation);
		// the landscape layout sets the two groups side by side
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) activity.findViewById(R.id.st_settings).getParent().getParent()).getOrientation());
		// The landscape layout must show the values chosen in portrait, including the default
		// board's landscape text.
		assertEquals("4", value(R.id.st_compDepth));
		assertEquals("5", value(R.id.st_gamesInMatch));
		assertEquals("Computer", value(R.id.st_player1));
		assertEquals("7 × 6, 4 in a row", value(R.id.st_board_style));
		ScreensTest.rotate(controller, "+port");
		assertEquals("4", value(R.id.st_compDepth));
		// The unsaved changes stay marked dirty through both rotations.
		assertTrue(activity.settingsDirty);
	}

	@Test
	public void landscapeShowsEachBoardAndVariantOnOneLineBesideItsLabel() {
		ScreensTest.rotate(controller, "+land");
		// Lets layout finish so that widths and label edges can be measured.
		shadowOf(Looper.getMainLooper()).idle();
		// Covers 2 boards × 4 variants; for each pair, both the board line and the variant line
		// are checked.
		for (int board = 0; board < 2; board++) {
			for (int variant = 0; variant < 4; variant++) {
				for (int id : new int[] {R.id.st_board_style, R.id.st_variation}) {
					BoxLine line = activity.findViewById(id);
					String text = line.value.getText().toString();
					// The label's right edge, plus the value's left padding, plus the measured
					// text width must not exceed the line's width, so the value fits on one line
					// after its label. The text is the failure message.
					assertTrue(text, line.label.getRight() + line.value.getPaddingLeft()
							+ line.value.getPaint().measureText(text) <= line.getWidth());
				}
				click(R.id.st_variation, 1);
			}
			// After four variant clicks, this switches to the other board for the second pass.
			click(R.id.st_board_style, 1);
		}
	}
}
