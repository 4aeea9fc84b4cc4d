package app.stats;

import app.lineup.util.AssetCipher;

import android.content.Context;

import java.io.DataInputStream;
import java.io.EOFException;

public class StatSummary {

	public static final byte[] KEY = {
		(byte) 0, (byte) 0, (byte) 0, (byte) 0, 
		(byte) 0, (byte) 0, (byte) 0, (byte) 0, 
		(byte) 0, (byte) 0, (byte) 0, (byte) 0, 
		(byte) 0, (byte) 0, (byte) 0, (byte) 0,
	};

	public long[] gameTotals = {0L, 0L};

	public long[] matchTotals = {0L, 0L};
	
	public StatSummary(Context ctx) {

		// Read the stored summary file, if any ...
		DataInputStream din = null;
		try {
			AssetCipher cipher = new AssetCipher(KEY, null);
			din = new DataInputStream(cipher.decrypt(ctx.openFileInput("smry.dat")));
			byte type;
			long[] counts;
			// Records are read until readByte throws at end of stream. An unknown type byte also
			// ends reading. Fields read so far are kept, and the rest stay zero.
			for (;;) {
				type = din.readByte();
				switch (type) {
					case 'M': counts = matchTotals; break;
					case 'G': counts = gameTotals; break;
					case '#': din.readByte(); // skip header byte
						continue;
					default:
						throw new EOFException(); // unknown record type
				}
				for (int i = 0; i < 2; ++i)
					counts[i] = din.readLong(); //MATCH or GAME counts 
			}
		} catch (Exception e) {
			// end of data, or nothing could be read
			if (din != null) try { din.close(); } catch (Exception e2) {
				// no op
			}
		}
	}

	/**
	 * Only the first two entries are added, so both arrays need at least two.
	 */
	public final void addCounts(long[] summary, int[] counts) {
		for (int i = 0; i < 2; i++)
			summary[i] = summary[i] + counts[i];
	}
	
	// Counts are kept in half points, an odd count ends with a half
	public static String format(long[] data) {
		StringBuilder buf = new StringBuilder();
		long count;
		for (int i = 0; i < 2; i++) {
			if (i > 0)
				buf.append(" : ");
			count = data[i];
			// A count of 1 prints only "½", never "0½". For example, {5, 4} gives "2½ : 2".
			if (count != 1L)
				buf.append(count >>> 1);
			if ((count & 1L) != 0L)
				buf.append('\u00BD'); // ½
		}
		return buf.toString();
	}
}
