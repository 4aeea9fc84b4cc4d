/*
 * Enumerates the per-side time limits, each with the code that identifies it in storage and its
 * length in minutes.
 */
package app.lineup.settings;

import android.content.res.Resources;

import com.calnozo.lineup.R;

/** Time each side may use in a game; value is in minutes, 0 for no limit. code is stored in flvr.dat. */
public enum TimeLimit {
	None(0, 0),
	Short(1, 5),
	Long(2, 10);

	public final int code;
	public final int value;

	private TimeLimit(int code, int value) {
		this.code = code;
		this.value = value;
	}

	public String describe(Resources resources) {
		// None, with value 0, gets the tl_none label; any other limit shows its minute count
		// through fm_minutes, for example 5 for Short.
		return (value > 0) ? resources.getString(R.string.fm_minutes, value) : resources.getString(R.string.tl_none);
	}
}
