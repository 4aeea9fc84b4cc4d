/*
 * Tests Column's packed int encoding and BoardAnalyser's line finding on boards built from
 * strings. analyser sets both variant fields to the same variant, so the board size alone decides
 * which one applies, and board packs each string with Column.appendToken. Each analyseBoard call
 * passes the side that made the last move, the tokens, and that move's column and slot, with slot
 * -1 after a pop. The result is null, or an OutcomeData holding the winner, the line's first cell
 * and its column and slot step.
 */
package com.calnozo.lineup.game.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.lineup.settings.BoardSize;
import app.lineup.settings.FlavourSettings;
import app.lineup.settings.Variant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native rules, loaded by LineUp as the app does. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	static BoardAnalyser analyser(BoardSize size, Variant variant) {
		FlavourSettings settings = new FlavourSettings(RuntimeEnvironment.getApplication());
		settings.boardSize = size;
		// Both fields get the variant, so the test doesn't depend on which one the board size
		// selects.
		settings.variantFr = settings.variantFv = variant;
		return new BoardAnalyser(settings);
	}

	/** One string a column, its tokens' sides from the bottom; missing columns are empty. */
	static short[] board(int width, String... columns) {
		// Columns past the given strings stay 0, which is an empty column.
		short[] tokens = new short[width];
		for (int c = 0; c < columns.length; c++) {
			int data = 0;
			for (char side : columns[c].toCharArray())
				data = Column.appendToken(data, 12, side - '0');
			tokens[c] = (short) data;
		}
		return tokens;
	}

	static void assertLine(OutcomeData outcome, int winner, int fromColumn, int fromSlot, int stepColumn, int stepSlot) {
		assertEquals(winner, outcome.winner);
		assertEquals(fromColumn, outcome.fromColumn);
		assertEquals(fromSlot, outcome.fromSlot);
		assertEquals(stepColumn, outcome.stepColumn);
		assertEquals(stepSlot, outcome.stepSlot);
	}

	@Test
	public void columnsPackCountAndSides() {
		// Only the low three mask bits survive with a count of 3, so the tokens from the bottom
		// are sides 0, 1, 1. The highest side-1 token is at position 2 and the only side-0 token
		// at 0; a side with no token gives -1.
		int data = Column.makeData(3, 0b110110);
		assertEquals(3, Column.getTokenCount(data));
		assertEquals(0b110, Column.getTokenMask(data));
		assertEquals(2, Column.getLastTokenPosition(data, 1));
		assertEquals(0, Column.getLastTokenPosition(data, 0));
		assertEquals(-1, Column.getLastTokenPosition(Column.makeData(2, 0), 1));
		// a full column takes no drop
		assertEquals(-1, Column.appendToken(Column.makeData(6, 0), 6, 0));
		// a pop takes only the player's own bottom token, and the column moves down
		assertEquals(-1, Column.popToken(0, 0));
		// The bottom token belongs to side 0, so side 1 can't pop it.
		assertEquals(-1, Column.popToken(data, 1));
		// Popping side 0's bottom token leaves the two side-1 tokens, moved down to positions 0
		// and 1.
		assertEquals(Column.makeData(2, 0b11), Column.popToken(data, 0));
		// a short is handed in sign-extended
		assertEquals(7, Column.getTokenCount((short) Column.makeData(7, 0)));
	}

	@Test
	public void linesWinInFourDirections() {
		BoardAnalyser a = analyser(BoardSize.Fr, Variant.Std);
		// Vertical line in column 1, reported from slot 1 with step (0, 1). Next come horizontal
		// (1, 0), rising diagonal (1, 1) and falling diagonal (1, -1), each reported from its
		// lowest-column end.
		assertLine(a.analyseBoard(1, board(7, "", "01111"), 1, 4), 1, 1, 1, 0, 1);
		assertLine(a.analyseBoard(0, board(7, "", "0", "0", "0", "0"), 2, 0), 0, 1, 0, 1, 0);
		assertLine(a.analyseBoard(0, board(7, "0", "10", "110", "1110"), 3, 3), 0, 0, 0, 1, 1);
		assertLine(a.analyseBoard(1, board(7, "0001", "001", "01", "1"), 1, 2), 1, 0, 3, 1, -1);
		// three in a line, or another side's token in it, win nothing
		assertNull(a.analyseBoard(0, board(7, "0", "0", "0", "", "0"), 2, 0));
		// A side-1 token in column 2 breaks side 0's row.
		assertNull(a.analyseBoard(0, board(7, "0", "0", "1", "0"), 3, 0));
	}

	@Test
	public void circularLinesWrapOnlyOnCcl() {
		// Side 0 holds columns 0, 1 and 6, which can't make four even with wrapping, so the plain
		// board finds nothing.
		short[] tokens = board(7, "0", "0", "", "", "", "", "0");
		assertNull(analyser(BoardSize.Fr, Variant.Std).analyseBoard(0, tokens, 6, 0));
		// Adding column 5 makes 5, 6, 0, 1 a row only across the edge, so the circular analyser
		// reports it from column 5 with step (1, 0).
		tokens[5] = (short) Column.makeData(1, 0);
		BoardAnalyser circular = analyser(BoardSize.Fr, Variant.Ccl);
		assertTrue(circular.getIsCircular());
		assertFalse(analyser(BoardSize.Fr, Variant.Std).getIsCircular());
		assertLine(circular.analyseBoard(0, tokens, 0, 0), 0, 5, 0, 1, 0);
		assertNull(analyser(BoardSize.Fr, Variant.Std).analyseBoard(0, tokens, 0, 0));
	}

	@Test
	public void longBoardNeedsFive() {
		// On the Fv board, four in a row win nothing and five win from column 0.
		BoardAnalyser a = analyser(BoardSize.Fv, Variant.Std);
		assertNull(a.analyseBoard(0, board(9, "0", "0", "0", "0"), 3, 0));
		assertLine(a.analyseBoard(0, board(9, "0", "0", "0", "0", "0"), 4, 0), 0, 0, 0, 1, 0);
	}

	@Test
	public void popGivesTheLineToItsMaker() {
		BoardAnalyser a = analyser(BoardSize.Fr, Variant.Std);
		// side 0 popped column 0, bringing side 1's tokens down into a row
		short[] tokens = board(7, "1", "1", "1", "1");
		// Slot -1 marks a pop by side 0; the row left behind is side 1's, so side 1 is the winner.
		assertLine(a.analyseBoard(0, tokens, 0, -1), 1, 0, 0, 1, 0);
		// where both sides have a line through the column, the side that popped wins
		tokens = board(7, "10", "10", "10", "10");
		// Side 1 has the row at slot 0 and side 0 the row at slot 1; the side that popped wins,
		// with its line at slot 1.
		assertLine(a.analyseBoard(0, tokens, 0, -1), 0, 0, 1, 1, 0);
		// Three in a row after a pop still win nothing.
		assertNull(a.analyseBoard(0, board(7, "1", "1", "1"), 0, -1));
	}
}
