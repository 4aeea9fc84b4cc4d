/*
 * Sets the controller's turn and starts it; commitTurn reads turn, so the assignment must come
 * first.
 */
package app.game.flow;

/** Sets the turn and starts it. */
public class TurnStarter implements Runnable {
  public final GameController owner;
  public final int turn;

  @Override
  public void run() {
    owner.turn = turn;
    GameController.commitTurn(owner);
  }

  public TurnStarter(GameController owner, int turn) {
    this.owner = owner;
    this.turn = turn;
  }
}
