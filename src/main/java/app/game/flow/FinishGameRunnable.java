/*
 * Wraps GameController.exitGame as a Runnable, which releases resources and finishes the activity
 * when run.
 */
package app.game.flow;

/** Exits the game. */
public class FinishGameRunnable implements Runnable {
  public final GameController controller;

  public FinishGameRunnable(GameController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    controller.exitGame();
  }
}
