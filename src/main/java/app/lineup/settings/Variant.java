/*
 * Enumerates the game variants, each with a short and a long label string id, and chooses between
 * the two by screen orientation.
 */
package app.lineup.settings;

import android.content.res.Configuration;

import com.calnozo.lineup.R;

/**
 * Game variants: Std plain, Ccl lines wrap round the board's edge, SOut the centre column is
 * closed on the first move, Pfl the two outer columns are pre-filled and out of play.
 */
public enum Variant {
	Std(R.string.vr_std, R.string.vr_std_long),
	Ccl(R.string.vr_ccl, R.string.vr_ccl_long),
	SOut(R.string.vr_sout, R.string.vr_sout_long),
	Pfl(R.string.vr_pfl, R.string.vr_pfl_long);

	public final int shortRes;
	public final int longRes;

	private Variant(int shortRes, int longRes) {
		this.shortRes = shortRes;
		this.longRes = longRes;
	}

	/** The label's string id: the long form in landscape, the short one otherwise. */
	public int labelFor(int orientation) {
		// Only ORIENTATION_LANDSCAPE is checked, so portrait, square and undefined values all
		// return shortRes.
		return (orientation == Configuration.ORIENTATION_LANDSCAPE) ? longRes : shortRes;
	}
}
