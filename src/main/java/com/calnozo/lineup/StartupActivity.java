/*
 * Builds the start screen from the application-wide gameRules and limits objects and lets the user
 * change them before starting a game. Each cell click cycles one value in place on those shared
 * objects and sets settingsDirty or flavourDirty. The apply button writes each dirty group through
 * AssetCipher to its own private file and then starts GameActivity, and the info button opens
 * InfoActivity. A receiver registered in onCreate refreshes the background when a settings
 * broadcast arrives. A rotation calls buildLayout again, which inflates the matching layout and
 * reapplies every value and listener.
 */
package com.calnozo.lineup;

import app.lineup.settings.BoardSize;
import app.lineup.settings.FlavourSettings;
import app.lineup.settings.PlayerSettings;
import app.lineup.settings.PlayerType;
import app.lineup.settings.TimeLimit;
import app.lineup.settings.Variant;
import app.lineup.util.AssetCipher;
import app.lineup.util.UiUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calnozo.lineup.conf.ui.BoxLine;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class StartupActivity extends Activity {
	public static final int UNSET = 0;
	
    public LineUp application;
    public SettingsReceiver receiver;
    public int orientation;
    /**
     * The dirty flags are set by each change. The apply handler clears a flag only after its file
     * was fully written, so a failed write is tried again on the next apply.
     */
    public boolean flavourDirty;
    public boolean settingsDirty;
    /**
     * Theme id last applied; lets refreshTheme skip re-tiling when a broadcast leaves the
     * background unchanged.
     */
    public int lastThemeId = -1;
    
    /* Handler for the settings line clicks */            
    public View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View c) {
			// One listener serves all seven settings cells, and the view id picks which setting is
			// cycled.
			switch (c.getId()) {
			case R.id.st_player1:
			case R.id.st_player2:
				PlayerSettings players = application.gameRules;
				BoxLine playerIcon = (BoxLine) c;
				PlayerType playerType = (c.getId() == R.id.st_player1)? players.player1 : players.player2;
				// Toggles between the first two PlayerType constants by ordinal, e.g. ordinal 1
				// gives (1+1)%2 = 0.
				playerType = PlayerType.values()[(playerType.ordinal() + 1) % 2];
				if (c.getId() == R.id.st_player1) {
					players.player1 = playerType;
				} else {
					players.player2 = playerType;
				}
				playerIcon.setValue(playerType.labelRes);
				// A new player type can show or hide the swap button and the depth cell.
				updateVisibility(players);
				settingsDirty = true;
				break;
			case R.id.st_gamesInMatch:
				BoxLine gamesIcon = (BoxLine) c;
				players = application.gameRules;
				// With three choices, index 2 wraps to 0; the cell shows the choice's integer
				// value, not the index.
				++players.choiceIndex;        // Cycle through values
				if (players.choiceIndex >= PlayerSettings.choices.length) {
					players.choiceIndex = 0;
				}
				gamesIcon.setValue(Integer.toString(PlayerSettings.choices[players.choiceIndex].intValue()));
				settingsDirty = true;
				break;
			case R.id.st_compDepth:
				BoxLine depthIcon = (BoxLine) c;
				players = application.gameRules;
				++players.difficulty;          // Cycle through depths 1 to 5
				if (players.difficulty > 5) {
					players.difficulty = 1;
				}
				depthIcon.setValue(Integer.toString(players.difficulty));
				settingsDirty = true;
				break;
			case R.id.st_board_style:
				FlavourSettings flavour = application.limits;
				BoxLine boardIcon = (BoxLine) c;
				// Board size decides which variant is current, so the variation cell is relabelled
				// along with the board cell.
				flavour.boardSize = BoardSize.values()[(flavour.boardSize.ordinal() + 1) % 2];
				boardIcon.setValue(flavour.boardSize.describe(getResources(), orientation));
				BoxLine rotateIcon = findViewById(R.id.st_variation);
				rotateIcon.setValue(flavour.currentVariant().labelFor(orientation));
				flavourDirty = true;
				break;
			case R.id.st_timeLimit:
				BoxLine timeIcon = (BoxLine) c;
				flavour = application.limits;
				// Cycles through the first three TimeLimit constants, e.g. ordinal 2 gives (2+1)%3
				// = 0.
				flavour.timeLimit = TimeLimit.values()[(flavour.timeLimit.ordinal() + 1) % 3];
				timeIcon.setValue(flavour.timeLimit.describe(getResources()));
				flavourDirty = true;
				break;
			case R.id.st_variation:
				BoxLine rotateVariant = (BoxLine) c;
				flavour = application.limits;
				Variant nextVariant;
				// Each board size keeps its own variant, so only the current board's variant
				// advances; e.g. on BoardSize.Fr, variantFr goes from ordinal 3 back to 0 while
				// variantFv is left unchanged.
				if (flavour.boardSize == BoardSize.Fr) {
					flavour.variantFr = Variant.values()[(flavour.variantFr.ordinal() + 1) % 4];
					nextVariant = flavour.variantFr;
				} else {
					flavour.variantFv = Variant.values()[(flavour.variantFv.ordinal() + 1) % 4];
					nextVariant = flavour.variantFv;
				}
				rotateVariant.setValue(nextVariant.labelFor(orientation));
				flavourDirty = true;
				break;
			}
		}
    };
    
    public CompoundButton.OnCheckedChangeListener popOutChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean checked) {
			// The checkbox writes straight into the shared limits; the value reaches disk only
			// when apply is pressed.
			application.limits.popOut = checked;
			flavourDirty = true;
		}
    };
    
    public View.OnClickListener swapPlayersListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Exchanges the two player types and relabels both cells, looked up inside the
			// settings group.
			PlayerSettings players = application.gameRules;
			PlayerType temp = players.player2;
			players.player2 = players.player1;
			players.player1 = temp;
			ViewGroup settings = findViewById(R.id.st_settings);
			BoxLine player1Icon = settings.findViewById(R.id.st_player1);
			player1Icon.setValue(players.player1.labelRes);
			BoxLine player2Icon = settings.findViewById(R.id.st_player2);            
			player2Icon.setValue(players.player2.labelRes);
			settingsDirty = true;
		}
	};
	
	/* Handler for the footer button clicks */                        
	public View.OnClickListener footerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View c) {
			Intent intent;
			switch (c.getId()) {
			case R.id.info:
				intent = new Intent(StartupActivity.this, InfoActivity.class);
				intent.putExtra("com.calnozo.lineup.args", "#flavours");
				startActivity(intent);
				break;
			case R.id.apply:
				// Only a group changed since its last successful save is written, and each group
				// goes to its own private file wrapped by AssetCipher encryption.
				if (settingsDirty) {
					// Store the player settings
					PlayerSettings players = application.gameRules;
					// saved becomes true only after close succeeds, so any IOException leaves
					// settingsDirty set.
					boolean saved = false;
					DataOutputStream out = null;
					try {
						AssetCipher cipher = new AssetCipher(PlayerSettings.CIPHER_KEY, null);
						out = new DataOutputStream(cipher.encrypt(openFileOutput("plset.dat", Context.MODE_PRIVATE)));
						// Record layout: '#' and a format byte of 1, then single-byte tags, each
						// followed by a value: F and S with player type names in modified UTF-8, D
						// with the difficulty byte and G with the chosen games count as one byte.
						out.write('#');
						out.write(1);
						out.write('F');
						out.writeUTF(players.player1.name());
						out.write('S');
						out.writeUTF(players.player2.name());
						out.write('D');
						out.write(players.difficulty);
						out.write('G');
						out.write(PlayerSettings.choices[players.choiceIndex].intValue());
						out.close();
						saved = true;
					} catch (IOException ex) {
						// A failure during this cleanup close is ignored, because the first
						// exception has already left the save marked as failed.
						if (out != null) try { out.close(); } catch (IOException e2) {}
					}
					if (saved) {
						settingsDirty = false;
					}
				}
				if (flavourDirty) {
					// Store the game flavour
					FlavourSettings flavour = application.limits;
					// Here saved starts true and is cleared in the catch, which gives the same
					// outcome as the player block.
					boolean saved = true;
					DataOutputStream out = null;
					try {
						AssetCipher cipher = new AssetCipher(FlavourSettings.CIPHER_KEY, null);
						out = new DataOutputStream(cipher.encrypt(openFileOutput("flvr.dat", Context.MODE_PRIVATE)));
						// Same header, then S board size, v Fr variant, V Fv variant, T time code
						// (low 8 bits only), O pop-out flag.
						out.write('#');
						out.write(1);
						out.write('S');
						// Enum values are stored by name rather than by ordinal.
						out.writeUTF(flavour.boardSize.name());
						out.write('v');
						out.writeUTF(flavour.variantFr.name());
						out.write('V');
						out.writeUTF(flavour.variantFv.name());
						out.write('T');
						out.write(flavour.timeLimit.code);
						out.write('O');
						out.writeBoolean(flavour.popOut);
						out.close();
					} catch (IOException ex) {
						saved = false;
						if (out != null) try { out.close(); } catch (IOException e2) {}
					}
					if (saved) {
						flavourDirty = false;
					}
				}
				// GameActivity starts even when a save failed; the dirty flags stay set, so the
				// next apply tries the write again.
				intent = new Intent(StartupActivity.this, GameActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
    
	  /*------------*
	   * Broadcasts *
	   *------------*/
    
    /* BroadcastReceiver for Settings changes */
    public class SettingsReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the settings-changed action is handled. The refresh is not forced, so nothing
            // is redrawn unless the background id changed.
            if ("com.calnozo.lineup.gset".equals(action)) {
                refreshTheme(false);
            }
        }
    }
    
    /**----------------*
     * Operation code *
     *----------------*/
    
    /* Set background theme from Settings */
    public final void refreshTheme(boolean force) {
        int themeId = application.settings.background;
        // A forced call redraws even when the id matches, which a freshly inflated layout needs.
        if (force || themeId != lastThemeId) {
            lastThemeId = themeId;
            View root = findViewById(R.id.root);
            UiUtils.setBackgroundTile(this, root, themeId);
        }
    }
    
    /* Initialise screen content */
    public final void buildLayout() {
    	// Called from onCreate and on every rotation, so every label, listener and the background
    	// must be applied again to the newly inflated views.
    	int layoutId;
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutId = R.layout.activity_startup_land;
        } else {
        	layoutId = R.layout.activity_startup;
        }
        setContentView(layoutId);
        // Forced because the new content view has no background yet, even though lastThemeId may
        // already match.
        refreshTheme(true);
        ViewGroup ctrlPanel = findViewById(R.id.st_settings);
        
		/* Game play settings */
        PlayerSettings players = application.gameRules;
        BoxLine p1Icon = ctrlPanel.findViewById(R.id.st_player1);
        p1Icon.setValue(players.player1.labelRes);
        BoxLine p2Icon = ctrlPanel.findViewById(R.id.st_player2);            
        p2Icon.setValue(players.player2.labelRes);
        BoxLine gamesIcon = ctrlPanel.findViewById(R.id.st_gamesInMatch);
        gamesIcon.setValue(Integer.toString(players.selectedChoice()));
        BoxLine computerIcon = ctrlPanel.findViewById(R.id.st_compDepth);
        computerIcon.setValue(Integer.toString(players.difficulty));
        BoxLine playArray[] = {p1Icon, p2Icon, gamesIcon, computerIcon};
        for (BoxLine cell : playArray) {
        	cell.setOnClickListener(cellClickListener);
        }
        ctrlPanel.findViewById(R.id.st_swap_players).setOnClickListener(swapPlayersListener);
        // Runs after the labels are set, because it looks up the cells by id in the new content
        // view.
        updateVisibility(players);
        
		/* Game flavour settings */
        ViewGroup flavour = findViewById(R.id.st_flavour);
        FlavourSettings settings = application.limits;
        BoxLine boardIcon = flavour.findViewById(R.id.st_board_style);
        // The board label depends on orientation, which is why rotation rebuilds it.
        boardIcon.setValue(settings.boardSize.describe(getResources(), this.orientation));
        BoxLine rotateIcon = flavour.findViewById(R.id.st_variation);
        rotateIcon.setValue(settings.currentVariant().labelFor(this.orientation));
        BoxLine timeIcon = flavour.findViewById(R.id.st_timeLimit);
        timeIcon.setValue(settings.timeLimit.describe(getResources()));
        BoxLine iconArray[] = {boardIcon, rotateIcon, timeIcon};
        for (BoxLine icon : iconArray) {
        	icon.setOnClickListener(cellClickListener);
        }
        CompoundButton popOutCheckbox = flavour.findViewById(R.id.st_pop_out);
        // The state is set before the listener is attached, so filling in the checkbox does not
        // mark the flavour dirty.
        popOutCheckbox.setChecked(settings.popOut);
        popOutCheckbox.setOnCheckedChangeListener(popOutChangeListener);
        
        /* Footer */
        ViewGroup footer = findViewById(R.id.footer);
        String versionId = getResources().getString(R.string.versionText, "1.1.3");
        TextView version = footer.findViewById(R.id.st_version);
        version.setText(versionId);
        // A fixed timestamp, formatted as a medium UK-style date whatever the device locale.
        Date buildDate = new Date(1605690194266L);
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK);
        TextView date = footer.findViewById(R.id.st_date);
        date.setText(df.format(buildDate));
        int footArray[] = {R.id.apply, R.id.info};
        for (int id : footArray) {
        	footer.findViewById(id).setOnClickListener(footerClickListener);
        }
    }

    public final void updateVisibility(PlayerSettings players) {
        View sep = findViewById(R.id.st_swap_players);
        // The swap button shows only when the two player types differ, since swapping equal types
        // would change nothing.
        boolean show = (players.player1 != players.player2);
        sep.setVisibility(show? View.VISIBLE : View.GONE);
        View dif = findViewById(R.id.st_compDepth);
        if (!players.hasComputer()) {
            // With no computer player, the depth cell is GONE in portrait but only INVISIBLE in
            // landscape, where it keeps its space in the layout.
            int visibility = (this.orientation == Configuration.ORIENTATION_PORTRAIT)? View.GONE : View.INVISIBLE;
            dif.setVisibility(visibility);
        } else {
            dif.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        int transition = cfg.orientation;
        // The activity handles rotation itself, so the shared settings and the dirty flags
        // survive; only the views are rebuilt.
        if (transition != orientation) {
            orientation = transition;
            buildLayout();
        }
    }
    
	  /*----------------*
	   * Activity Logic *
	   *----------------*/
    
    @SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (LineUp) getApplication();
        flavourDirty = false;
        settingsDirty = false;
        orientation = getResources().getConfiguration().orientation;
        // Register for Settings changes
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.calnozo.lineup.gset");
        receiver = new SettingsReceiver();
        // Registered on the application context rather than the activity, so onDestroy must
        // unregister it; the inner receiver holds a reference to this activity.
        application.registerReceiver(receiver, filter);
        buildLayout();
	}

    @Override
    public void onDestroy() {
        // The null check and reset make the unregister happen at most once, even if onCreate
        // failed before registering.
        if (receiver != null) {
            application.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
}
