/*
 * Loads volume, animation speed and background from the encrypted gnset.dat, keeping the defaults
 * for anything not read, and formats a volume for display.
 */
package app.lineup.settings;

import app.lineup.util.AssetCipher;

import android.content.Context;
import android.content.res.Resources;

import com.calnozo.lineup.R;

import java.io.DataInputStream;
import java.io.EOFException;

/** Appearance settings, written to gnset.dat by AprnceActivity. */
public class GeneralSettings {

	public static final byte[] KEY = new byte[16];

	/** 0 to 100 in steps of 25. */
	public int volume = 100;
	public AnimationSpeed animationSpeed = AnimationSpeed.Mdr;
	/** Background 0 to 14. */
	public int background = 0;

	public GeneralSettings(Context ctx) {
		// Read the stored settings, if any; what is missing keeps its default.
		DataInputStream din = null;
		try {
			AssetCipher cipher = new AssetCipher(KEY, null);
			din = new DataInputStream(cipher.decrypt(ctx.openFileInput("gnset.dat")));
			// Reading stops at the first exception, which is the end of the data, an unknown type
			// byte or an unknown AnimationSpeed name; records read before it stay applied.
			for (;;) {
				switch (din.readByte()) {
					case '#': din.readByte(); // skip format number
						continue;
					// Volume and background are each stored as one unsigned byte, so any value
					// from 0 to 255 is taken as it is.
					case 'V': volume = din.readUnsignedByte(); break;
					case 'A': animationSpeed = AnimationSpeed.valueOf(din.readUTF()); break;
					case 'B': background = din.readUnsignedByte(); break;
					default:
						throw new EOFException(); // unknown record type
				}
			}
		} catch (Exception e) {
			// end of data, or nothing could be read
			if (din != null) try { din.close(); } catch (Exception e2) {
				// no op
			}
		}
	}

	public static String volumeLabel(Resources resources, int volume) {
		// Any volume of 0 or less shows the off label instead of a number.
		return (volume > 0) ? resources.getString(R.string.fm_volume, volume) : resources.getString(R.string.vol_off);
	}
}
