/*
 * Dialog cancel listener that resumes the game through the activity's controller when the back-key
 * question is dismissed without an answer.
 */
package app.lineup.ui;

import android.content.DialogInterface;

import com.calnozo.lineup.GameActivity;

/** A cancelled back-key question resumes the game. */
public class GameCancelListener implements DialogInterface.OnCancelListener {
	public final GameActivity activity;

	public GameCancelListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.controller.resumeGame();
	}
}
