/*
 * Lets the player change volume, animation speed and background. Each tap on one of three rows
 * advances that setting on the GeneralSettings held by the application and updates the row's
 * label. It then rewrites the encrypted settings file and, only if writing succeeded, broadcasts
 * the settings action so an open game applies the change. The background row shows no value, so
 * only its stored number changes.
 */
package com.calnozo.lineup;

import app.lineup.ui.CloseClickListener;
import app.lineup.settings.AnimationSpeed;
import app.lineup.settings.GeneralSettings;
import app.lineup.util.AssetCipher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calnozo.lineup.conf.ui.BoxLine;

import java.io.DataOutputStream;
import java.io.IOException;

public class AprnceActivity extends Activity {

	public GeneralSettings settings;
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		settings = ((LineUp) getApplication()).settings;
		
		setContentView(R.layout.activity_aprnce);
		ViewGroup root = findViewById(R.id.root);
		root.setOnClickListener(new CloseClickListener(this));
		
		View volumeView = root.findViewById(R.id.apr_volume);
		BoxLine boxLine = (BoxLine) volumeView;
		boxLine.setValue(GeneralSettings.volumeLabel(getResources(), settings.volume));
		
		View animView = root.findViewById(R.id.apr_anim);
		boxLine = (BoxLine) animView;
		boxLine.setValue(settings.animationSpeed.labelRes);

		View bgndView = root.findViewById(R.id.apr_bkgr);

		// All three rows share one listener, which tells them apart by view id.
		View[] buttons = {volumeView, animView, bgndView};
		for (int i = 0, n = buttons.length; i < n; i++)
			buttons[i].setOnClickListener(this.clickListener);
	}

	public final View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
				case R.id.apr_bkgr : 
					// Backgrounds cycle 0 to 14, then wrap to 0.
					settings.background = ((settings.background + 1) % 15);
					break;
					
				case R.id.apr_volume:
					((BoxLine) view).setValue(GeneralSettings.volumeLabel(getResources(), settings.volume = settings.volume >= 100 ? 0 : settings.volume + 25));
					break;
					
				case R.id.apr_anim: 
					((BoxLine) view).setValue((settings.animationSpeed = (AnimationSpeed.values()[(settings.animationSpeed.ordinal() + 1) % 4])).labelRes);
					break;
			}
			
			// Save ...
			AprnceActivity activity = AprnceActivity.this;
			boolean saved = true;
			DataOutputStream out = null;
			try {
				AssetCipher cipher = new AssetCipher(GeneralSettings.KEY, null);
				out = new DataOutputStream(cipher.encrypt(activity.openFileOutput("gnset.dat", MODE_PRIVATE)));
				// The whole file is rewritten: a '#' header with version byte 1, then tagged 'V',
				// 'A' and 'B' records. Volume and background must fit in one byte.
				out.write('#');
				out.write(1);
				out.write('V');
				out.write(settings.volume);
				out.write('A');
				out.writeUTF(settings.animationSpeed.name());
				out.write('B');
				out.write(settings.background);
				// Closing inside the try flushes the cipher stream, and a failure here still
				// clears the saved flag so no broadcast is sent.
				out.close();
			} catch (IOException e) {
				saved = false;
				if (out != null) try { out.close(); } catch (IOException e2) {}
			}
			if (saved)
				activity.sendBroadcast(new Intent("com.calnozo.lineup.gset"));
		}
	};

}
