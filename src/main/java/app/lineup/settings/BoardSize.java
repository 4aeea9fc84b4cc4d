package app.lineup.settings;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.calnozo.lineup.R;

/** Board dimensions: rows is the number of columns, cols the slots in each column. */
public enum BoardSize {
	Fr(7, 6, 4),
	Fv(9, 7, 5);

	public final int rows;
	public final int cols;
	public final int winLength;

	private BoardSize(int rows, int cols, int winLength) {
		this.rows = rows;
		this.cols = cols;
		this.winLength = winLength;
	}

	/** "7 × 6" in portrait; landscape adds the line length. */
	public String describe(Resources resources, int orientation) {
		String size = resources.getString(R.string.fm_board, rows, cols);
		if (orientation != Configuration.ORIENTATION_LANDSCAPE)
			return size;
		return resources.getString(R.string.fm_board_win, size, winLength);
	}
}
