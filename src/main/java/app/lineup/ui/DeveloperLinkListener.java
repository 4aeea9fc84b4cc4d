/*
 * Click listener that hands a fixed store address, together with its activity, to UiUtils.openUrl,
 * whichever view was clicked.
 */
package app.lineup.ui;

import app.lineup.util.UiUtils;

import android.app.Activity;
import android.view.View;

/** Opens the developer's page in the store. */
public class DeveloperLinkListener implements View.OnClickListener {
	/**
	 * The only address that onClick opens.
	 */
	public static final String URL = "http://play.google.com/store/apps/developer?id=Calnozo";

	public final Activity activity;

	public DeveloperLinkListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		UiUtils.openUrl(activity, URL);
	}
}
