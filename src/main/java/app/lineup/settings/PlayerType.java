/*
 * Names the two kinds of player, each carrying the string id of its display label.
 */
package app.lineup.settings;

import com.calnozo.lineup.R;

/** Who plays a side: a human (Hm) or the computer (Cp). */
public enum PlayerType {
	Hm(R.string.pt_human),
	Cp(R.string.pt_computer);

	public final int labelRes;

	private PlayerType(int labelRes) {
		this.labelRes = labelRes;
	}
}
