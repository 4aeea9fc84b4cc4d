package app.lineup.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Utility class for retrieving assets from storage.
 * The assets are stored encrypted in the apk.
 * This class also provides version-independent access to
 * resource colours and view backgrounds.
 */
public class Assets {
//
// Public methods
//
	/**
	 * Loads an asset and returns a Bitmap representing a given graphic.
	 * If the asset cannot be retrieved, the method returns null.
	 * 
	 * @param context Application context.
	 * @param name Name of image.
	 * @param scaled Whether the image should be scaled.
	 * @return A Bitmap, or null in case of error.
	 */
	public static Bitmap loadBitmap(Context context, String name, boolean scaled) {
		// Any failure, whether a missing asset, decryption or decoding, is swallowed and leaves
		// result null, so callers must accept a null bitmap.
		InputStream stream = null;
		ByteArrayOutputStream streamOut = null;
		ByteArrayInputStream streamIn = null;
		Bitmap result = null;
		try {
			// Open file with encrypted data
			String encryptedName = name + ".ecr";
			// The salt comes from the file name, so each asset has its own key and renaming a file
			// stops it decrypting.
			byte[] path = reverseAndConcat(encryptedName);
			AssetCipher cipher = new AssetCipher(path, null);
			AssetManager assets = context.getAssets();
			// The "data/" prefix is not part of the salt; only the bare file name is.
			stream = cipher.decrypt(assets.open("data/" + encryptedName, AssetManager.ACCESS_UNKNOWN));
			
			// Read in decrypted data
			streamOut = new ByteArrayOutputStream(stream.available() + 256); // slight over-estimate
			byte[] buffer = new byte[4096];
			for (int numRead; (numRead = stream.read(buffer)) > 0;) {
				streamOut.write(buffer, 0, numRead);
			}
			stream.close();

			// Convert data to bitmap 
			streamOut.close();

			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			byte[] iconData = streamOut.toByteArray();

			// Create BitmapFactory options
			BitmapFactory.Options options = new BitmapFactory.Options();
			int screenDensity = displayMetrics.densityDpi;
			options.inScaled = scaled;
			if (scaled) {
				// Images are treated as drawn for 240 dpi. On a 480 dpi screen, a 100-pixel image
				// decodes as 200 pixels.
				options.inDensity = 240;
				options.inScreenDensity = screenDensity;
				options.inTargetDensity = screenDensity;
			}

			streamIn = new ByteArrayInputStream(iconData);
			result = BitmapFactory.decodeStream(streamIn, null, options);

			// Set the bitmap's density (unless it's scaled, in which case the density
			// will be set according to the scaling factor).
			try {
				streamIn.close();
			} catch (Exception ignored) {
				// ignore.
			}
			if (!scaled && result != null) {
				// Marking an unscaled bitmap with the screen density keeps later drawing from
				// rescaling it.
				result.setDensity(screenDensity);
			}
		} catch (Exception ignored) {
			// ignore errors
		}
		
		return result;
	}
	
	/** Reverses a string, joins the reversed and non-reversed forms, and returns the
	 * byte array in the platform's default encoding.
	 * 
	 * @param name A name or field label
	 * @return A byte array
	 * @throws IOException if the data streams aren't initialized properly.
	 */
	public static byte[] reverseAndConcat(String name) throws IOException {
		// getBytes uses the platform default charset, so the salt matches the one used for
		// encryption only under the same encoding.
		byte[] originalBytes = name.getBytes();
		ByteArrayOutputStream streamOut = new ByteArrayOutputStream();
		
		byte[] copiedBytes = new byte[originalBytes.length];
		int indexOriginal = originalBytes.length, indexNew = 0;
		while (--indexOriginal >= 0) {
			// Reverse the bytes. "ab" yields the bytes of "baab".
			copiedBytes[indexNew++] = originalBytes[indexOriginal];
		}

		streamOut.write(copiedBytes);
		streamOut.write(originalBytes);
		streamOut.close();

		return streamOut.toByteArray();
	}

//
// Compatibility methods
//
	
	/** Retrieve the colour associated with a resource ID.
	 * 
	 * Uses the getColor(int, Theme) method if present, or getColor(int)
	 * otherwise.  Returns black if neither works.
	 */
	public static int getColorCompat(Resources resources, int resourceID) {
		int result;
		try {
			// The Theme overload is looked up first and called with a null theme; the
			// single-argument form is the fallback.
			Method method = Resources.class.getMethod("getColor", new Class[] {
				Integer.TYPE, Resources.Theme.class
			});
			result = ((Integer) method.invoke(resources, resourceID, null)).intValue();
		} catch (Exception e1) {
			try {
				Method method = Resources.class.getMethod("getColor", new Class[] { Integer.TYPE });
				result = ((Integer) method.invoke(resources, resourceID)).intValue();
			} catch (Exception e2) {
				// Black is returned when neither overload can be found or invoked.
				result = Color.BLACK;
			}
		}
		return result;
	}
	
	/** Set the background on a view using either the old setBackgroundDrawable
	 * or the new setBackground method.
	 * 
	 * @param view View whose background should be set.
	 * @param drawable Drawable to use for the view's background.
	 */
	public static void setBackgroundCompat(View view, Drawable drawable) {
		try  {
			// Uses setBackground when it exists, otherwise setBackgroundDrawable; if both fail,
			// the background is unchanged.
			Method method = View.class.getMethod("setBackground", new Class[] {
					Drawable.class	
			});
			method.invoke(view, drawable);
		} catch (Exception e) {
			try {
				Method method = View.class.getMethod("setBackgroundDrawable", new Class[] {
						Drawable.class	
				});
				method.invoke(view, drawable);
			} catch (Exception e2) {
				// Do nothing.
			}
		}
	}
}
