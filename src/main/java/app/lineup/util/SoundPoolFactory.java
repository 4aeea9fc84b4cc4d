/*
 * Lets SoundPlayer choose, by API level, how its SoundPool gets built.
 */
package app.lineup.util;

import android.media.SoundPool;

public abstract class SoundPoolFactory {
	public abstract SoundPool createSoundPool(int maxStreams, int streamType);
}
