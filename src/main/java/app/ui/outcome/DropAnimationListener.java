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

/**
 * Plays the drop or pop-out sound at the start of a token animation and applies the move to the
 * game at the end.
 */
public class DropAnimationListener implements Animation.AnimationListener {
  public final SoundPlayer animator;
  public final View tile;
  public final BoardView board;
  public final int column;
  public final float scale;
  public final float offset;
  public final ResultOverlay owner;
  public final int slot;

  @Override
  public void onAnimationStart(Animation animation) {
    SoundPlayer animator = this.animator;
    // A negative column marks a pop-out. slot holds the board column.
    SoundPlayer.SoundEffect effect =
      column < 0 ? SoundPlayer.SoundEffect.Popout : SoundPlayer.SoundEffect.Drop;
    float volume = animator.volume;

    if(volume > 0.0F)
      effect.play(animator.soundPool, animator.random, volume * scale, offset);
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // A cancelled overlay leaves the game and popoutSelection untouched.
    if(owner.cancelled)
      return;

    View tile = this.tile;
    if(tile != null)
      tile.setVisibility(View.INVISIBLE);

    // apply the finished move to the game
    ResultOverlay.GameListener gameListener = owner.gameListener;

    if(gameListener != null) {
      int slot = this.slot;
      int column = this.column;
      GameController controller = (GameController) gameListener;
      // Even move counts are player 0's turn.
      int turn = controller.turn & 1;
      SearchContext search = controller.solver;
      OutcomeData outcome;

      if(column < 0) {
        short[] tokens = search.tokens;
        // tokens must change before analyseMove, which locates the moved token from the column.
        tokens[slot] = (short) Column.popToken(tokens[slot], turn);
        // Pop indices follow the drop indices, so a pop is width plus column.
        outcome = search.analyseMove(turn, search.tokens.length + slot);
      } else {
        short[] tokens = search.tokens;
        tokens[slot] = (short) Column.appendToken(tokens[slot], search.height, turn);
        outcome = search.analyseMove(turn, slot);
      }

      int highlighted = controller.highlightColumn;
      if(highlighted >= 0) {
        controller.board.setColumnTokens(highlighted, controller.solver.tokens[highlighted], false);
        controller.highlightColumn = -1;
      }
      controller.board.setColumnTokens(slot, controller.solver.tokens[slot], false);

      // remember the move, flagging pop-outs with bit 8
      int lastMove = (column < 0 ? 256 : 0) | slot;
      // For example, a pop from column 3 stores 259, and a drop into column 3 stores 3.
      controller.lastPositions[turn] = lastMove;
      controller.updatePreview(turn, lastMove);

      int other = turn ^ 1;
      int otherMove = controller.lastPositions[other];
      // The column was just redrawn, so the opponent's marker there is shown again.
      if((otherMove & 0xff) == slot)
        controller.updatePreview(other, otherMove);

      int nextMove = controller.turn + 1;
      // Reaching maxMoves without a result ends the game as a draw.
      if(outcome == null && nextMove >= controller.boardCapacity)
        outcome = OutcomeData.createNone();

      if(outcome != null)
        controller.showOutcome(outcome);
      else
        controller.uiHandler.postDelayed(new TurnStarter(controller, nextMove), 300L);
    }

    board.popoutSelection = false;
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  public DropAnimationListener(
          ResultOverlay owner, SoundPlayer animator, int column, float scale,
          float offset, View tile, int slot, BoardView board) {
    this.owner = owner;
    this.animator = animator;
    this.column = column;
    this.scale = scale;
    this.offset = offset;
    this.tile = tile;
    this.slot = slot;
    this.board = board;
  }
}
