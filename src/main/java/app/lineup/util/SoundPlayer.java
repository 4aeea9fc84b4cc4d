package app.lineup.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

/** Plays sound effects through the SoundPool class.
 * The sounds are loaded from encrypted assets.
 */
public class SoundPlayer {
//
// Public enums
//
	public enum SoundEffect {
		/**
		 * One asset name per variant; play chooses among the variants that loaded.
		 */
		Drop("drop"),
		Popout("popout"),
		TimeUp("timeUp1", "timeUp2"),
		Won("won1", "won2", "won3"),
		Lost("lost1", "lost2");
		
		/** Asset names of the variants of the effect. */
		public String[] fileNames;
		
		/** Sound IDs returned by the sound pool for the loaded variants. */
		public int[] soundIds;

		/** ID of the last stream that was started for this effect. */
		public int lastStreamId;
		
		/**
		 * soundIds lives on the enum constants, so every SoundPlayer shares it, and constructing
		 * another player replaces the IDs.
		 */
		private SoundEffect(String ...fileNames) {
			this.fileNames = fileNames;
		}
		
		/**
		 * Play the sound effect, if possible.
		 * This will choose a random variant.
		 *
		 * @param soundPool Sound pool to use for playback.
		 * @param random Random number generator used to choose the variant.
		 * @param volume Volume to apply to the sound
		 * @param rate Playback rate.
		 * @return True if the sound was played and false if no sound could be played.
		 */
		public boolean play(SoundPool soundPool, Random random, float volume, float rate) {
			// If this effect hasn't been loaded then do nothing.
			int[] soundIds = this.soundIds;
			if (soundIds == null) return false;
			int size = soundIds.length;
			if (size <= 0) return false;

			// Choose a random variant
			int index = (size <= 1) ? 0 : random.nextInt(size);
			int soundId = soundIds[index];
			int streamId = soundPool.play(soundId, volume, volume, 0, 0, rate);
			// This is 0 when the pool could not start the sound.
			lastStreamId = streamId;
			return streamId != 0;
		}
	}
	
//
// Members
//

	/** Instance of SoundPool used for the sound effects. */
	public SoundPool soundPool;

	/** Random number generator used for the sound effects. */
	public Random random;

	/** Volume to use for the sounds. */
	public float volume;
	 
//
// Constructor
//

	/** Constructor.  Load the sound effects from an asset directory.
	 * 
	 * @param context Application context.
	 * @param streamType Audio stream type used for the sound pool.
	 * @param volume Volume of sound effects (0-1).
	 */
	public SoundPlayer(Context context, int streamType, float volume) {
		this.volume = volume;
		int apiLevel;
		try {
			// SDK_INT is read reflectively, with the older string field SDK as fallback; 0 selects
			// the legacy factory.
			apiLevel = Build.VERSION.class.getField("SDK_INT").getInt(null);
		} catch (Exception e1) {
			try {
				apiLevel = Integer.parseInt((String) Build.VERSION.class.getField("SDK").get(null));
			} catch (Exception e2) {
				apiLevel = 0;
			}
		}
		
		// Determine the SoundPool factory to use based on the API level.
		SoundPoolFactory factory;
		if (apiLevel >= 21) {
			// LOLLIPOP (API 21)
			factory = new SoundPoolApi21();
		} else {
			factory = new LegacySoundPoolFactory();
		}
		
		// A maximum of one stream means only one effect plays at a time.
		soundPool = factory.createSoundPool(1, streamType);

		// Load the sound effects and store the sound IDs generated for them.
		// Exclude any sounds which can't be loaded from the ID list.
		// Loading stops at the first effect for which no sound could be loaded.

		random = new Random();

		for (SoundEffect effect : SoundEffect.values()) {
			int[] soundIds = new int[effect.fileNames.length];
			effect.soundIds = soundIds;
			int loadedCount = 0;

			for (String fileName: effect.fileNames) {
				int soundId;
				InputStream stream = null;
				try {
					// Open file with encrypted data
					String encryptedName = fileName + ".ecr";
					byte[] path = Assets.reverseAndConcat(encryptedName);
					AssetCipher cipher = new AssetCipher(path, null);
					AssetManager assets = context.getAssets();
					stream = cipher.decrypt(assets.open("snd/" + encryptedName, AssetManager.ACCESS_UNKNOWN));

					// SoundPool loads from a file path, so the decrypted bytes are written to a
					// temporary file first.
					File temp = File.createTempFile("temp", "mp3");
					FileOutputStream output = new FileOutputStream(temp);
					byte[] buffer = new byte[4096];
					int numRead;
					while ((numRead = stream.read(buffer)) > 0) output.write(buffer, 0, numRead);
					stream.close();
					output.close();

					soundId = soundPool.load(temp.getPath(), 1);
					temp.delete();
				} catch (Exception e1) {
					// If the sound file can't be read then it can't be loaded.
					soundId = 0;
				}
				
				if (soundId != 0) {
					// Failed variants are skipped, which keeps the loaded IDs packed at the front.
					soundIds[loadedCount++] = soundId;
				}
			}
	
			// When no variant of this effect loads, this effect and every later one are left
			// unloaded.
			if (loadedCount <= 0) {
				break;
			} else if (loadedCount < soundIds.length) {
				// Trim to the loaded count so a random pick never lands on an empty slot.
				int[] reducedIds = new int[loadedCount];
				System.arraycopy(effect.soundIds, 0, reducedIds, 0, loadedCount);
				effect.soundIds = reducedIds;
			}
		}
	}

	/** Play a sound specified by game effect type.
	 * 
	 * @param sound Sound to play.
	 * @return Whether the sound was playing.
	 */
	public boolean play(SoundEffect sound) {
		float volume = this.volume;
		// A volume of zero or below plays nothing and reports false.
		return (volume > 0) ? sound.play(soundPool, random, volume, 1.0f) : false;
	}
}
