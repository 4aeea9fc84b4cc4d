/*
 * Wraps a GameActivity.LayoutCallback as a Runnable, so that each run calls the callback's
 * onLayoutReady.
 */
package app;

import com.calnozo.lineup.GameActivity;

/** Tells the game screen that its board has been sized. */
public class LayoutReadyRunnable implements Runnable {
  public final GameActivity.LayoutCallback callback;

  @Override
  public void run() {
    callback.onLayoutReady();
  }

  public LayoutReadyRunnable(GameActivity.LayoutCallback callback) {
    this.callback = callback;
  }
}
