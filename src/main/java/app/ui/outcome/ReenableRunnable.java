/*
 * Delayed task that does the same as a click on the result view: if input is still enabled, it
 * disables input and fades the target out.
 */
package app.ui.outcome;

import android.view.View;

public class ReenableRunnable implements Runnable {
  public final ResultOverlay owner;
  public final View target;

  @Override
  public void run() {
    ResultOverlay outer = owner;

    if(outer.inputEnabled) {
      outer.inputEnabled = false;
      outer.fadeView(target, false);
    }
  }

  public ReenableRunnable(ResultOverlay owner, View target) {
    this.owner = owner;
    this.target = target;
  }
}
