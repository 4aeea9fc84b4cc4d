package com.calnozo.lineup.game.data;

/**
 * Each column is packed into one int that native code builds and updates; the token count and a
 * per-token player mask are read back separately.
 */
public class Column
{
    // Utilities to update board column data with a single int

    // Static Methods

    public static native int makeData(int tokenCount, int tokenMask);
    public static native int appendToken(int columnData, int slotCount, int side);
    public static native int popToken(int columnData, int side);
    public static native int getTokenCount(int columnData);
    public static native int getTokenMask(int columnData);
    public static native int getLastTokenPosition(int columnData, int side);

}
