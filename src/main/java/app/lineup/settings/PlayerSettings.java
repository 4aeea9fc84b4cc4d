/*
 * Loads the two player types, the search depth and the match length from the encrypted plset.dat,
 * and gives labels and side colours to the screens. The match length is stored as a count of games
 * but kept as an index into choices, which selectedChoice maps back to the count. The static
 * background arrays are indexed by side in the same order as playerColour.
 */
package app.lineup.settings;

import app.lineup.util.AssetCipher;
import app.lineup.util.Assets;

import android.content.Context;
import android.content.res.Resources;

import com.calnozo.lineup.R;

import java.io.DataInputStream;
import java.io.EOFException;

/** Players and match settings, written to plset.dat by StartupActivity. */
public class PlayerSettings {

	public static final byte[] CIPHER_KEY = new byte[16];

	/** The games in a match. */
	public static final Integer[] choices = {1, 3, 5};

	/** Indexed by side: 0 yellow, 1 red. */
	public static final int[] panelBackgrounds = {R.drawable.y_panel, R.drawable.r_panel};
	public static final int[] headerBackgrounds = {R.drawable.y_header, R.drawable.r_header};

	public PlayerType player1 = PlayerType.Hm;
	public PlayerType player2 = PlayerType.Cp;
	/** Computer search depth, 1 to 5. */
	public int difficulty = 2;
	/**
	 * Index into choices; the default 1 means a 3-game match.
	 */
	public int choiceIndex = 1;

	public PlayerSettings(Context ctx) {
		// Read the stored settings, if any; what is missing keeps its default.
		DataInputStream din = null;
		try {
			AssetCipher cipher = new AssetCipher(CIPHER_KEY, null);
			din = new DataInputStream(cipher.decrypt(ctx.openFileInput("plset.dat")));
			// As in the other settings readers, only an exception ends this loop, and records read
			// before it stay applied.
			for (;;) {
				switch (din.readByte()) {
					case '#': din.readByte(); // skip format number
						continue;
					case 'F': player1 = PlayerType.valueOf(din.readUTF()); break;
					case 'S': player2 = PlayerType.valueOf(din.readUTF()); break;
					case 'D': difficulty = din.readUnsignedByte(); break;
					case 'G': // the games value, not its index
						// For example, a stored 5 sets choiceIndex to 2, while a count not in
						// choices, such as 2, leaves the default index 1, that is 3 games.
						int games = din.readUnsignedByte();
						for (int i = 0; i < choices.length; i++)
							if (choices[i].intValue() == games)
								choiceIndex = i;
						break;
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

	public boolean hasComputer() {
		return player1 == PlayerType.Cp || player2 == PlayerType.Cp;
	}

	/** The games in the match. */
	public int selectedChoice() {
		return choices[choiceIndex].intValue();
	}

	/** Names player 0 or 1, e.g. "Human 1". */
	public String playerLabel(Resources resources, int player) {
		PlayerType type = (player == 0) ? player1 : player2;
		// Player 0 uses player1's type and is numbered 1. So when player2 is Cp, player 1 shows
		// the computer label with the number 2.
		return resources.getString(R.string.fm_player, resources.getString(type.labelRes), player + 1);
	}

	/** The colour of side 0 (yellow) or side 1 (red). */
	public static int playerColour(Resources resources, int side) {
		return Assets.getColorCompat(resources, (side == 0) ? R.color.sideYellow : R.color.sideRed);
	}
}
