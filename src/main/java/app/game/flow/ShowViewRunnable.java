/*
 * Fades a view in through the controller's presentation when run, so the fade can be posted or
 * delayed.
 */
package app.game.flow;

import android.view.View;

/** Fades in a view. */
public class ShowViewRunnable implements Runnable {
  public final GameController controller;
  public final View view;

  @Override
  public void run() {
    // Reads presentation at run time; release sets it to null.
    controller.presentation.fadeView(view, true);
  }

  public ShowViewRunnable(GameController controller, View view) {
    this.controller = controller;
    this.view = view;
  }
}
