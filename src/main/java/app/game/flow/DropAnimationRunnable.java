package app.game.flow;

/** Launches the token chosen by the computer player. */
public class DropAnimationRunnable implements Runnable {
  public final GameController.DropTask drop;

  @Override
  public void run() {
    // Passes the task's turn index, not the mapped player number.
    drop.owner.launchToken(drop.player);
  }

  public DropAnimationRunnable(GameController.DropTask drop) {
    this.drop = drop;
  }
}
