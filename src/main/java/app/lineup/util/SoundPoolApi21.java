package app.lineup.util;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.SoundPool;

/** SoundPool factory which works on SDK 21 and up, which is where builders
 * were introduced to Android.
 *
 */
@TargetApi(21)
public class SoundPoolApi21 extends SoundPoolFactory {
	@Override
	public SoundPool createSoundPool(int maxStreams, int streamType) {
		AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
		// Sets the legacy stream type, then marks the usage as game audio.
		audioAttributesBuilder.setLegacyStreamType(streamType);
		audioAttributesBuilder.setUsage(AudioAttributes.USAGE_GAME);
		SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
		soundPoolBuilder.setMaxStreams(maxStreams);
		soundPoolBuilder.setAudioAttributes(audioAttributesBuilder.build());
		return soundPoolBuilder.build();
	}
}
