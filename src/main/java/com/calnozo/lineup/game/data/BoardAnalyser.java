/*
 * Copies the board geometry from FlavourSettings into public fields and sets up a native analyser
 * through instantiate. analyseBoard, getIsCircular and release call into that native side, and
 * finalize calls release when the object is collected.
 */
package com.calnozo.lineup.game.data;

import app.lineup.ui.UiThread;
import app.lineup.settings.BoardSize;
import app.lineup.settings.FlavourSettings;
import app.lineup.settings.Variant;

public class BoardAnalyser
{
    @UiThread
    private long jniAnalyser; // Native pointer

    public int slotsPerColumn;
    public boolean popOut;
    public int firstColumn;
    public int lastColumn;

    public BoardAnalyser(FlavourSettings settings)
    {
        BoardSize board = settings.boardSize;
        slotsPerColumn = board.slots;
        popOut = settings.popOut;
        firstColumn = 0;
        // The column range comes from board.columns and the slots per column from board.slots.
        lastColumn = board.columns - 1;
        // Example: with 7 columns the Pfl variant gives firstColumn 1 and lastColumn 5, while any
        // other variant keeps 0 and 6.
        if (settings.currentVariant() == Variant.Pfl)
        {
            // The Pfl variant leaves out the first & last columns
            firstColumn++;
            lastColumn--;
        }
        // Only the Ccl variant asks the native side for a circular board.
        instantiate(board.columns, settings.currentVariant() == Variant.Ccl, board.winLength);
    }

    public final native void instantiate(int columns, boolean circular, int winLength);

    public native void release();

    public native OutcomeData analyseBoard(int side, short[] columns, int column, int slot);

    public native boolean getIsCircular();

    @Override
    public void finalize()
    {
        release();
    }
}
