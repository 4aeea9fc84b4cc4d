/*
 * Click listener that finishes the activity it was built with, whichever view was clicked.
 */
package app.lineup.ui;

import android.app.Activity;
import android.view.View;

/** Closes its activity. */
public class CloseClickListener implements View.OnClickListener {
	public final Activity activity;

	public CloseClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
