/*
 * Creates a SoundPool by calling its three-int constructor through reflection, passing maxStreams,
 * streamType and zero as the third argument.
 */
package app.lineup.util;

import android.media.SoundPool;

public class LegacySoundPoolFactory extends SoundPoolFactory {

	@Override
	public SoundPool createSoundPool(int maxStreams, int streamType) {
		try {
			return SoundPool.class.getConstructor(new Class[] {
					Integer.TYPE,
					Integer.TYPE,
					Integer.TYPE
			}).newInstance(new Object[] {
					Integer.valueOf(maxStreams),
					Integer.valueOf(streamType),
					Integer.valueOf(0)
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null pool makes each load in SoundPlayer throw, so that sound counts as unloaded.
		return null;	
	}

}
