/*
 * Holds the result of a board analysis: a start cell, a step, and the winner. It can be built
 * directly, as an empty result, or unpacked from one int.
 */
package com.calnozo.lineup.game.data;

import app.lineup.ui.UiThread;

@UiThread
public class OutcomeData
{
    public int fromColumn;
    public int fromSlot;
    public int stepColumn;
    public int stepSlot;
    public int winner; // -1 (no winner) or  0 or 1

    private OutcomeData() {}

    @UiThread
    public OutcomeData(int fromC, int fromS, int stepC, int stepS, int win)
    {
        this.fromColumn = fromC;
        this.fromSlot = fromS;
        this.stepColumn = stepC;
        this.stepSlot = stepS;
        this.winner = win;
    }

    public static OutcomeData createNone()
    {
        OutcomeData data = new OutcomeData();
        data.winner = -1;
        return data;
    }
    public static OutcomeData fromPacked(int packed)
    {
        OutcomeData data = new OutcomeData();
        // Bits 0-3 hold the column, bits 4-7 the slot and bit 8 the step column, while bits 9-10
        // and 11-12 are each stored plus one. For example, 3411 unpacks to 3, 5, 1, 1 and winner
        // 0.
        data.fromColumn = packed & 0x0f;
        data.fromSlot = (packed >>> 4) & 0x0f;
        data.stepColumn = (packed >>> 8) & 0x01;
        data.stepSlot = ((packed >>> 9) & 0x03) - 1;
        data.winner = ((packed >>> 11) & 0x03) - 1;

        return data;
    }
}
