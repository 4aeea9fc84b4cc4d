/*
 * Listens to a token's drop or pop-out animation: on start it plays a sound, and on end it applies
 * the move to the game held by the overlay's listener. At the end it updates the solver's column
 * data and analyses the move. It then refreshes the changed and highlighted columns and both
 * players' previews, and either shows an outcome or posts the next turn after 300 ms. A negative
 * height selects the pop-out path throughout, and nothing is applied once the overlay is
 * cancelled.
 */
package app.ui.outcome;

import android.view.View;
import android.view.animation.Animation;

import app.game.flow.GameController;
import app.game.flow.TurnStarter;
import app.lineup.util.SoundPlayer;
import game.search.SearchContext;

import com.calnozo.lineup.game.data.Column;
import com.calnozo.lineup.game.data.OutcomeData;
import com.calnozo.lineup.game.ui.BoardView;

public class DropAnimationListener implements Animation.AnimationListener {
  public final SoundPlayer effects;
  public final View token;
  public final BoardView board;
  public final int height;
  public final float scale;
  public final float rate;
  public final ResultOverlay owner;
  public final int column;

  @Override
  public void onAnimationStart(Animation animation) {
    // A negative height marks a pop-out.
    SoundPlayer.SoundEffect effect =
      height < 0 ? SoundPlayer.SoundEffect.Popout : SoundPlayer.SoundEffect.Drop;
    // Zero volume skips playback; otherwise the volume is multiplied by this token's scale.
    float volume = effects.volume;

    if(volume > 0.0F)
      effect.play(effects.soundPool, effects.random, volume * scale, rate);
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    if(owner.cancelled)
      return;

    if(token != null)
      token.setVisibility(View.INVISIBLE);

    // apply the finished move to the game
    ResultOverlay.GameListener gameListener = owner.gameListener;

    if(gameListener != null) {
      GameController controller = (GameController) gameListener;
      // The low bit of the turn counter gives the player index, 0 or 1.
      int turn = controller.turn & 1;
      SearchContext search = controller.solver;
      OutcomeData outcome;

      if(height < 0) {
        short[] tokens = search.tokens;
        tokens[column] = (short) Column.popToken(tokens[column], turn);
        // Pop moves are numbered after all drop moves, so the move index is the column count plus
        // the column, which matches the search tree's child layout.
        outcome = search.analyseMove(turn, search.tokens.length + column);
      } else {
        short[] tokens = search.tokens;
        tokens[column] = (short) Column.appendToken(tokens[column], search.height, turn);
        outcome = search.analyseMove(turn, column);
      }

      int highlighted = controller.highlightColumn;
      if(highlighted >= 0) {
        controller.board.setColumnTokens(highlighted, controller.solver.tokens[highlighted], false);
        controller.highlightColumn = -1;
      }
      controller.board.setColumnTokens(column, controller.solver.tokens[column], false);

      // remember the move, flagging pop-outs with bit 8
      int lastMove = (height < 0 ? 256 : 0) | column;
      controller.lastPositions[turn] = lastMove;
      controller.updatePreview(turn, lastMove);

      // If the opponent's last move was in this same column, its preview is refreshed too, because
      // that column just changed; the 0xff mask drops the pop flag before the compare.
      int other = turn ^ 1;
      int otherMove = controller.lastPositions[other];
      if((otherMove & 0xff) == column)
        controller.updatePreview(other, otherMove);

      int nextMove = controller.turn + 1;
      // Reaching boardCapacity without a result ends the game as a draw.
      if(outcome == null && nextMove >= controller.boardCapacity)
        outcome = OutcomeData.createNone();

      if(outcome != null)
        controller.showOutcome(outcome);
      else
        controller.uiHandler.postDelayed(new TurnStarter(controller, nextMove), 300L);
    }

    // Reached whenever the overlay is not cancelled, including when no game listener is set.
    board.popoutSelection = false;
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  public DropAnimationListener(
          ResultOverlay owner, SoundPlayer effects, int height, float scale,
          float rate, View token, int column, BoardView board) {
    this.owner = owner;
    this.effects = effects;
    this.height = height;
    this.scale = scale;
    this.rate = rate;
    this.token = token;
    this.column = column;
    this.board = board;
  }
}
