package app.lineup.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.Random;

public class UiUtils {

//
// Public methods
//


/** Sets a View's background to a tiled image.
 * 
 * The image is loaded from an asset file.
 * 
 * @param context Application context.
 * @param view View to apply the bitmap to.
 * @param index Number of the background image.
 */
public static void setBackgroundTile(Context context, View view, int index) {

	// Load the background image from the asset
	// The number is zero-padded to two digits: 3 loads "bkgr03".
	String fileName = "bkgr" + String.format("%02d", index);
	Bitmap background = Assets.loadBitmap(context, fileName, true);

	// Tile the view's background with a BitmapDrawable.
	Resources resources = view.getResources();
	BitmapDrawable drawable = null;
	try {
		// The Resources constructor lets the drawable take the display density; the bitmap-only
		// constructor is a fallback.
		Constructor<BitmapDrawable> constructor = BitmapDrawable.class.getConstructor(
				new Class[] { Resources.class, Bitmap.class });
		drawable = constructor.newInstance(resources, background);
	} catch (Exception e1) {
		try {
			Constructor<BitmapDrawable> constructor2 = BitmapDrawable.class.getConstructor(
					new Class[] { Bitmap.class });
			drawable = constructor2.newInstance(new Object[] { background });
		} catch (Exception e2) {
			// ignore
		}
	}

	if (drawable != null) {
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Assets.setBackgroundCompat(view, drawable);
	}
}

/**
 * Offset a point by the difference between the screen locations of two views.
 * A null view counts as being at (0, 0).
 * 
 * @param point Point to offset
 * @param current View whose screen location is added
 * @param ancestor View whose screen location is subtracted
 * @return The new point location
 */
public static Point relativePosition(Point point, View current, View ancestor) {
	int[] pointC = new int[2];
	int[] pointA = new int[2];
	if (current != null) current.getLocationOnScreen(pointC);
	if (ancestor != null) ancestor.getLocationOnScreen(pointA);
	// Example: current at (100, 200), ancestor at (40, 50) and point (5, 5) give (65, 155).
	return new Point(pointC[0] - pointA[0] + point.x, pointC[1] - pointA[1] + point.y);
}

/** Limit a value to a range and round it down to a step above the lower bound.
 * 
 * @param value Value to limit and round.
 * @param threshold Ensure the value won't be below this.
 * @param range Ensure the value won't be above this.
 * @param ticks Allowed values must differ from the threshold by a multiple of this number.
 * @return A rounded value.
 */
public static int clamp(int value, int threshold, int range, int ticks) {
	// If threshold exceeds range, threshold wins because max is applied last.
	value = Math.max(Math.min(value, range), threshold);
	if (ticks > 1) {
		int offset = value - threshold;
		// Example: value 17, threshold 3 and ticks 5 give 13. A ticks value of 0 or 1 skips the
		// rounding.
		value = offset - (offset % ticks) + threshold;
	}
	return value;
}

/** Multiply a number by a factor and round the product by adding 0.5 and truncating.
 * 
 * @param num Number to scale.
 * @param weight Multiplier applied to the number.
 * @return an Integer.
 */
public static int scale(int num, float weight) {
	// Rounds half up only for non-negative products; negatives truncate toward zero, so -2.6
	// becomes -2. scale(10, 0.48f) is 5.
	return (int)((num * weight) + 0.5);
}

/** Instantiate a random number generator for applications which don't need stable randomness.
 * 
 */
public static Random random = new Random();

/** Open a web page using an intent.
 * 
 * @param context Activity context.
 * @param url URL of page.
 */
public static void openUrl(Context context, String url) {
	final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
	// With no app to handle the URL, nothing happens and nothing is thrown.
	if (intent.resolveActivity(context.getPackageManager()) != null) {
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		context.startActivity(intent);
	}
}

}
