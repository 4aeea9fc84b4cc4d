/*
 * Shows the help page from the app's assets in a WebView, above a summary of stored game and match
 * totals read once through StatSummary. WebSettings and PackageManager methods that may be missing
 * are reached by reflection, each call wrapped so a missing one is skipped. The page comes from
 * the folder named by a string resource, falling back to dflt, and the activity finishes if
 * neither can be read. The summary panel is re-inflated for the new orientation on each
 * orientation change.
 */
package com.calnozo.lineup;

import app.stats.StatSummary;
import app.lineup.util.UiUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InfoActivity extends Activity {

	public String args;

	public String  gameCountText, matchCountText;
	
	public int orientation;
	
	public WebView webView;

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.orientation = getResources().getConfiguration().orientation;
		
		setContentView(R.layout.activity_info);

		Intent intent = getIntent();
		this.args = intent.getStringExtra("com.calnozo.lineup.args");

		StatSummary statSummary = new StatSummary(this);
		// Totals are formatted once here; fillSummary only reinflates the panel and reuses these
		// texts.
		this.gameCountText = StatSummary.format(statSummary.gameTotals);
		this.matchCountText = StatSummary.format(statSummary.matchTotals);
		
		LineUp app = (LineUp) getApplication();
		ViewGroup root = findViewById(R.id.root);
		int background = app.settings.background;
		UiUtils.setBackgroundTile(this, root, background);

		webView = root.findViewById(R.id.webView);
		// Transparent, so that the background pattern of the layout shows through.
		webView.setBackgroundColor(0);		
		WebSettings webSettings = this.webView.getSettings();

		try {
			Method setEnableSmoothTransition = WebSettings.class.getMethod("setEnableSmoothTransition", Boolean.TYPE);
			setEnableSmoothTransition.invoke(webSettings, /* enable */ true);
		} catch (Exception e) {
			// NOOP
		}

		// Can we ask if device has multitouch ...?
		boolean canMultiTouch = false;
		try {
			Method hasSystemFeature = PackageManager.class.getMethod("hasSystemFeature", String.class);
			Field featureTouchScreenMultitouchField = PackageManager.class.getField("FEATURE_TOUCHSCREEN_MULTITOUCH");
			String featureTouchScreenMultitouchValue = (String) featureTouchScreenMultitouchField.get(null);
			
			// Stays false when the method or the feature field is missing, which leaves the zoom
			// buttons displayed.
			canMultiTouch = (Boolean) hasSystemFeature.invoke(getPackageManager(), featureTouchScreenMultitouchValue);
		} catch (Exception e) {
			// NOOP
		}

		try {
			Method setBuiltInZoomControls = WebSettings.class.getMethod("setBuiltInZoomControls", Boolean.TYPE);
			setBuiltInZoomControls.invoke(webSettings, /* enabled */ true);

			try {
				Method setDisplayZoomControls = WebSettings.class.getMethod("setDisplayZoomControls", Boolean.TYPE);
				// Pinch zoom serves multitouch devices, so the buttons are hidden there and shown
				// otherwise.
				setDisplayZoomControls.invoke(webSettings, /* display */ !canMultiTouch);
			} catch (Exception e) {
				// NOOP
			}
		} catch (Exception e) {
			// No built-in zoom, add the zoom controls view instead
			try {
				Method getZoomControls = WebView.class.getMethod("getZoomControls");
				View controls = ((View) getZoomControls.invoke(this.webView));

				// Bottom
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				this.webView.addView(controls, params);				
			} catch (Exception e2) {
				// NOOP
			}
		}

		fillSummary(root);

		// Load info page, falling back to the default folder ... 
		String folder = getResources().getString(R.string.infoFolder);
		String htmlPath = null, htmlText = null;
		
		AssetManager assets = this.getAssets();
		for (;;) {
			// At most two passes: the resource folder, then dflt; a failure on dflt breaks out
			// with htmlText still null.
			try {
				String path = "html/" + folder + "/info.html";
				
				// Read text into buffer ...
				InputStream is = assets.open(path);
				// The buffer is sized by available() and filled by one read; a short read counts
				// as failure and triggers the fallback.
				int size = is.available();
				byte[] buffer = new byte[size];
				int bytesRead = is.read(buffer);
				is.close();
				if (bytesRead != size)
					throw new IOException("Bytes read " + bytesRead + " expected " + size);

				htmlText = new String(buffer);
				htmlPath = path;
			} catch (Exception e) {
				// A missing file is the expected fallback case and is not logged.
				if (!(e instanceof FileNotFoundException))
					e.printStackTrace();
				if (!folder.equals("dflt")) {
					folder = "dflt";
					continue;
				}
			}
			break;
		}

		if (htmlText != null) {
			// The asset path is the base URL so relative links resolve inside the same folder;
			// args such as "#play" are appended to it.
			String url = "file:///android_asset/" + htmlPath;
			if (this.args != null)
				url = url + this.args;
			this.webView.loadDataWithBaseURL(url, htmlText, "text/html", "", null);
		} else
			finish();
	}

	public final void fillSummary(ViewGroup root) {

		ViewGroup viewgroup;
		// Portrait uses smry, every other orientation smry_land.
		int layoutId =  this.orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.smry : R.layout.smry_land; 
		viewgroup = root.findViewById(R.id.smryHolder);
		// The holder is emptied first so repeated calls after rotations do not stack panels;
		// inflate with a parent attaches the new panel and returns the holder.
		viewgroup.removeAllViewsInLayout();
		
		viewgroup = (ViewGroup) LayoutInflater.from(this).inflate(layoutId, viewgroup);
		
		TextView textView;

		textView = viewgroup.findViewById(R.id.statGms);
		textView.setText(gameCountText);

		textView = viewgroup.findViewById(R.id.statMts);
		textView.setText(matchCountText);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int newOrientation = newConfig.orientation;
		if (newOrientation != orientation) {
			this.orientation = newOrientation;
			fillSummary(findViewById(R.id.root));
		}
	}
}
