/*
 * Application holding the three settings objects that activities reach by casting
 * getApplication(); the native library loads when the class is initialised, before onCreate builds
 * the settings.
 */
package com.calnozo.lineup;

import app.lineup.settings.FlavourSettings;
import app.lineup.settings.GeneralSettings;
import app.lineup.settings.PlayerSettings;

import android.app.Application;

public class LineUp extends Application {

	static {
		System.loadLibrary("luv-native");
	}

	public PlayerSettings gameRules;
	public FlavourSettings limits;
	public GeneralSettings settings;

	@Override
	public void onCreate() {
		super.onCreate();

		// Configurations
		this.settings = new GeneralSettings(this);
		this.gameRules = new PlayerSettings(this);
		this.limits = new FlavourSettings(this);
	}
}
