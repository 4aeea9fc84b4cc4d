/*
 * Runs startMatch when posted: it resets turn, clocks and outcome, then starts the prelude after
 * 100 ms.
 */
package app.game.flow;

/** Starts a new game. */
public class StartMatchRunnable implements Runnable {
  public final GameController controller;

  @Override
  public void run() {
    controller.startMatch();
  }

  public StartMatchRunnable(GameController controller) {
    this.controller = controller;
  }
}
