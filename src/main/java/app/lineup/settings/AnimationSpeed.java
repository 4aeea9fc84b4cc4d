/*
 * Lists the animation speeds, each pairing a label string id with a delay in milliseconds, from 0
 * for Off to 1000 for Slw.
 */
package app.lineup.settings;

import com.calnozo.lineup.R;

/** Speed of the token and result animations; a delay of 0 shows moves without animation. */
public enum AnimationSpeed {
	Off(R.string.as_off, 0),
	Fst(R.string.as_fast, 300),
	Mdr(R.string.as_moderate, 600),
	Slw(R.string.as_slow, 1000);

	public final int labelRes;
	public final int delayMs;

	private AnimationSpeed(int labelRes, int delayMs) {
		this.labelRes = labelRes;
		this.delayMs = delayMs;
	}
}
