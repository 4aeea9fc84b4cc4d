/*
 * Sizes a board view to fit its parent whenever the observed container changes size before a draw.
 * onPreDraw compares the container's current size with the last one it saw. It then derives a
 * block size from the parent's space and the board's column and slot counts, and writes layout
 * params for the board, its top token and its grid. When a ready listener is set, it is posted 300
 * ms later through LayoutReadyRunnable.
 */
package app.ui.outcome;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.calnozo.lineup.GameActivity;
import com.calnozo.lineup.game.ui.BoardView;

import app.LayoutReadyRunnable;
import app.lineup.util.UiUtils;

public class BoardLayoutListener implements ViewTreeObserver.OnPreDrawListener {
  public BoardView board;
  public View container;
  public ReadyListener readyListener;
  /**
   * Both start at zero, so the first pre-draw with a non-zero container size always triggers a
   * layout.
   */
  public int lastWidth;
  public int lastHeight;

  public interface ReadyListener {}

  @Override
  public boolean onPreDraw() {
    int w = container.getWidth();
    int h = container.getHeight();

    // lay out again when either dimension changed
    if(w != lastWidth || h != lastHeight) {
      lastWidth = w;
      lastHeight = h;

      BoardView board = this.board;
      int padding = board.columnsLayout.getPaddingLeft();
      int hPadding = board.columnsLayout.getPaddingBottom();

      final View holderView = (View) board.getParent();

      int holderHeight = holderView.getHeight();
      int holderWidth = holderView.getWidth();

      // The height budget covers the slots plus one extra row for the top token, minus three
      // paddings; e.g. holder height 800, padding 10 and 6 slots give (800 - 30) / 7 = 110.
      int unscaledBlockH = (holderHeight - hPadding * 3) / (board.boardConfig.slots + 1);
      // The width limit is passed through UiUtils.scale with 0.909..., the reciprocal of the 1.1
      // used for blockW, and the smaller of the two limits wins.
      int blockH = Math.min(UiUtils.scale((holderWidth - padding * 2) / board.boardConfig.columns, 0.9090909F), unscaledBlockH);
      int blockW = UiUtils.scale(blockH, 1.1f);

      int boardWidth, boardHeight;
      boardWidth = (board.boardConfig.columns * blockW) + padding * 2;

      boardHeight = (blockH * (board.boardConfig.slots + 1)) + hPadding * 3;

      ViewGroup.LayoutParams params = board.getLayoutParams();
      params.width = boardWidth;
      params.height = boardHeight;
      board.setLayoutParams(params);

      params = board.topToken.getLayoutParams();
      params.width = blockW;
      params.height = blockH;
      board.topToken.setLayoutParams(params);

      params = board.gridLayout.getLayoutParams();
      // The grid gets the board height minus one block row, which leaves that row for the top
      // token.
      params.height = boardHeight - blockH;
      board.gridLayout.setLayoutParams(params);

      if(readyListener != null) {
        board.postDelayed(
                new LayoutReadyRunnable((GameActivity.LayoutCallback) readyListener), 300L
        );
      }
    }

    // Returning true lets the current draw go ahead.
    return true;
  }
}
