/*
 * Handles the buttons of the back-key question by calling the game controller of its activity.
 */
package app.lineup.ui;

import android.content.DialogInterface;

import com.calnozo.lineup.GameActivity;

/** Answers the back key's question: yes leaves the game, no resumes it. */
public class GameDialogClickListener implements DialogInterface.OnClickListener {
	public final GameActivity activity;

	public GameDialogClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button exits; the negative, neutral or any other value resumes the
		// game.
		if (which == DialogInterface.BUTTON_POSITIVE)
			activity.controller.exitGame();
		else
			activity.controller.resumeGame();
	}
}
