/*
 * Defines the two board shapes, each with its column count, slots per column and winning line
 * length, and builds their display text for the current orientation.
 */
package app.lineup.settings;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.calnozo.lineup.R;

/** Board dimensions: the number of columns, the slots in each column and the line length that wins. */
public enum BoardSize {
	Fr(7, 6, 4),
	Fv(9, 7, 5);

	public final int columns;
	public final int slots;
	public final int winLength;

	private BoardSize(int columns, int slots, int winLength) {
		this.columns = columns;
		this.slots = slots;
		this.winLength = winLength;
	}

	/** "7 × 6" in portrait; landscape adds the line length. */
	public String describe(Resources resources, int orientation) {
		String size = resources.getString(R.string.fm_board, columns, slots);
		// Any orientation other than landscape, undefined included, gets the plain size text;
		// landscape wraps that text together with the win length, such as 4 for Fr.
		if (orientation != Configuration.ORIENTATION_LANDSCAPE)
			return size;
		return resources.getString(R.string.fm_board_win, size, winLength);
	}
}
