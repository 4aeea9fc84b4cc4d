/*
 * Loads the game-shape settings from the encrypted flvr.dat file into public fields that start
 * with defaults. It then derives the variant of the chosen board size and the number of playable
 * cells from those fields.
 */
package app.lineup.settings;

import app.lineup.util.AssetCipher;

import android.content.Context;

import java.io.DataInputStream;
import java.io.EOFException;

/** Board, variant, time limit and pop-out, written to flvr.dat by StartupActivity. */
public class FlavourSettings {

	public static final byte[] CIPHER_KEY = new byte[16];

	public BoardSize boardSize = BoardSize.Fr;
	/** Each board size keeps its own variant. */
	public Variant variantFr = Variant.Std;
	public Variant variantFv = Variant.Std;
	public TimeLimit timeLimit = TimeLimit.None;
	/** Pop-out moves allowed. */
	public boolean popOut = false;

	public FlavourSettings(Context ctx) {
		// Read the stored settings, if any; what is missing keeps its default.
		DataInputStream din = null;
		try {
			AssetCipher cipher = new AssetCipher(CIPHER_KEY, null);
			din = new DataInputStream(cipher.decrypt(ctx.openFileInput("flvr.dat")));
			// Each record is a type byte followed by its value. The loop ends only through an
			// exception, so any of the end of the data, an unknown type byte or a name that
			// valueOf rejects stops reading. Fields set by earlier records keep their new values.
			for (;;) {
				switch (din.readByte()) {
					case '#': din.readByte(); // skip format number
						continue;
					case 'S': boardSize = BoardSize.valueOf(din.readUTF()); break;
					case 'v': variantFr = Variant.valueOf(din.readUTF()); break;
					case 'V': variantFv = Variant.valueOf(din.readUTF()); break;
					case 'T':
						// A code that matches no TimeLimit leaves timeLimit unchanged.
						int code = din.readUnsignedByte();
						for (TimeLimit limit : TimeLimit.values())
							if (limit.code == code)
								timeLimit = limit;
						break;
					case 'O': popOut = din.readBoolean(); break;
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

	/** The variant of the current board size. */
	public Variant currentVariant() {
		return (boardSize == BoardSize.Fr) ? variantFr : variantFv;
	}

	/** Columns x slots, less the two pre-filled columns of Pfl. */
	public int playableCells() {
		// For example, a 7 × 6 board gives 42 cells, but under Pfl it gives 5 × 6 = 30.
		int columns = boardSize.columns;
		if (currentVariant() == Variant.Pfl)
			columns -= 2;
		return columns * boardSize.slots;
	}
}
