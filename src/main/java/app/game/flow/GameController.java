package app.game.flow;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnozo.lineup.GameActivity;
import com.calnozo.lineup.LineUp;
import com.calnozo.lineup.PtGmActivity;
import com.calnozo.lineup.R;
import com.calnozo.lineup.game.data.Column;
import com.calnozo.lineup.game.data.OutcomeData;
import com.calnozo.lineup.game.ui.BoardView;

import app.lineup.core.KeepName;
import game.search.Node;
import game.search.PendingNode;
import game.search.ProgressListener;
import game.search.SearchContext;
import app.ui.outcome.DropAnimationListener;
import app.ui.outcome.OutcomeView;
import app.ui.outcome.ResultOverlay;
import app.lineup.settings.FlavourSettings;
import app.lineup.settings.GeneralSettings;
import app.lineup.settings.PlayerSettings;
import app.lineup.settings.PlayerType;
import app.lineup.settings.Variant;
import app.stats.StatSummary;
import app.lineup.util.SoundPlayer;
import app.lineup.util.UiUtils;

import java.util.Arrays;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/** Controls the flow of a game: turns, clocks, scores and the computer player's moves. */
public class GameController implements ResultOverlay.GameListener {
  /** A timed event which advances the clock of the player to move. */
  public TimerTask tickTask;
  /** The running search for the computer player's move, if any. */
  public DropTask dropTask;
  /** The background task currently running, if any. */
  public ComputeTask<?> computeTask;
  /** The game's underlying view. */
  public BoardView board;
  /** The outcome of the game, if any. */
  public OutcomeData outcome;
  /** Tracks the round - and implicitly which player's turn it is - within the current game. */
  public int turn;
  public boolean ended = false;
  /** Cleared when a human player's turn starts; set again once a token is launched. */
  public boolean inputLocked = true;
  /** Set once the current move has been launched; the clock runs only while it is false. */
  public boolean clockStopped = true;
  public boolean stopped = false;
  /** Non-null while the game is paused; waiting threads are woken through it. */
  public Object pauseLock = null;
  /** The column to highlight when the board is drawn; -1 for none. */
  public int highlightColumn = -1;
  /** Hosts the main game UI elements. */
  public GameActivity activity;
  /** Dispatches delayed actions, holding them back while the game is paused. */
  public DeferringHandler uiHandler;
  /** Describes whether a human player is playing the game. */
  public final boolean humanInvolved;
  /** The type of each player. */
  public final PlayerType[] playerTypes;
  /** The number of levels explored for the computer player. */
  public final int searchDepth;
  /** Statistics, kept only for games between a human and the computer. */
  public StatSummary stats;
  /** The time limit per player, in milliseconds. */
  public int timeLimitMs;
  /** The state of the board as used by the search. */
  public SearchContext solver;
  /** The games in the match. */
  public final int matchGames;
  /** The number of turns over which the search depth is stepped up. */
  public final int rampThreshold;
  /**
   * Playable cells, doubled when pop-out moves are allowed; for example, 42 cells give 84.
   */
  public final int boardCapacity;
  /** The games played in the match; their parity swaps who starts. */
  public int gamesPlayed;
  /** The last column chosen by each player; bit 8 marks a pop out. */
  public int[] lastPositions;
  /**
   * Per-turn-index pointer value returned by alignPointerToColumn; set to NaN at the start of each
   * game.
   */
  public float[] pointerPositions;
  /** Runs the tick task. */
  public Timer clock;
  /** The time used by each player, in milliseconds. */
  public long[] elapsedTimes;
  /** The score of each player: two per win, one per draw. */
  public int[] wins;
  /** Plays sound effects. */
  public SoundPlayer effects;
  /** Animates the board and shows the result. */
  public ResultOverlay presentation;

  /**
   * Creates a controller for the main game flow.
   *
   * @param app the Android application
   * @param activity the activity showing the game
   */
  public GameController(LineUp app, GameActivity activity) {
    this.activity = activity;
    PlayerSettings gameRules = app.gameRules;
    FlavourSettings limits = app.limits;

    // Delayed actions go through this handler, so any that fall due while paused are held back.
    uiHandler = new DeferringHandler(this);

    playerTypes = new PlayerType[] {gameRules.player1, gameRules.player2};
    humanInvolved = playerTypes[0] == PlayerType.Hm || playerTypes[1] == PlayerType.Hm;

    // Without a computer player no search depth is needed, so 1 is used.
    searchDepth = gameRules.hasComputer() ? gameRules.difficulty : 1;
    if (gameRules.hasComputer() && gameRules.hasComputer()
        && (gameRules.player1 != gameRules.player2))
      stats = new StatSummary(activity);

    // Minutes to milliseconds: 5 gives 300000. Zero or less means no limit, so the clock check
    // never fires.
    int timeLimit = limits.timeLimit.value * 60000;
    this.timeLimitMs = (timeLimit > 0) ? timeLimit : Integer.MAX_VALUE;
    solver = new SearchContext(limits);
    matchGames = gameRules.selectedChoice();

    int boardCap = limits.playableCells();
    rampThreshold = UiUtils.scale(boardCap, 0.2f);
    boardCapacity = (limits.popOut) ? boardCap << 1 : boardCap;

    gamesPlayed = 0;
    lastPositions = new int[2];
    // -1 means no column yet; startMatch sets both before the first turn.
    Arrays.fill(lastPositions, -1);
    pointerPositions = new float[2];

    clock = new Timer();
    elapsedTimes = new long[2];
    wins = new int[2];
    effects = new SoundPlayer(activity, 4, 1f);

    presentation = new ResultOverlay(limits);
    presentation.gameListener = this;

    GeneralSettings settings = app.settings;
    effects.volume = settings.volume / 100f;
    presentation.setAnimationSpeed(settings.animationSpeed);
  }

  /** Starts the current turn: the computer searches for its move, a human gets the pointer. */
  public static void commitTurn(GameController controller) {
    // The low bit of turn is the turn index and turn >> 1 is the move number; turn 5 is move 2 for
    // index 1.
    int player = controller.turn & 1;
    int mapped = controller.mapPlayer(player);
    controller.activity.setMoveNumber(controller.turn >> 1, mapped);
    // The clock counts only while clockStopped is false; launchToken sets it again.
    controller.clockStopped = false;
    if (controller.playerTypes[mapped] == PlayerType.Cp) {
      (controller.dropTask = new DropTask(controller, player)).launch();
    } else {
      controller.inputLocked = false;
      // The human's pointer starts over the opponent's last column; the mask drops the pop-out
      // bit.
      controller.pointerPositions[player] = controller.board.alignPointerToColumn(player,
          controller.lastPositions[player ^ 1] & 0xff, false);
    }
  }

  /** Indicates that the activity is about to exit. */
  public void exitGame() {
    // Stops sounds and the background task before the activity goes away.
    release();

    // Now and then show PtGmActivity after a game with a human player.
    if (humanInvolved && UiUtils.random.nextInt(3) > 0)
      activity.startActivity(new Intent(activity, PtGmActivity.class));

    activity.finish();
  }

  /** Releases any resources. */
  public void release() {
    if (presentation != null) {
      presentation.inputEnabled = false;
      presentation.cancelled = true;
      presentation = null;
    }
    if (effects != null) {
      SoundPool pool = effects.soundPool;
      SoundPlayer.SoundEffect[] soundEffects = SoundPlayer.SoundEffect.values();
      // A stream id of 0 marks an effect that is not playing; resetting it after stopping keeps it
      // from being stopped again.
      for (int i = 0; i < soundEffects.length; i++) {
        SoundPlayer.SoundEffect effect = soundEffects[i];
        int streamId = effect.lastStreamId;
        if (streamId != 0) {
          pool.stop(streamId);
          effect.lastStreamId = 0;
        }
      }
      effects.soundPool.release();
      // Clearing the field makes a second release skip this block.
      effects = null;
    }
    Thread task = computeTask;
    if (task != null) {
      // An interrupted task does not play its move; see DropTask.onResult.
      task.interrupt();
      computeTask = null;
    }
  }

  /**
   * Shows where the given move would place a token; a negative move hides the marker.
   *
   * @param player the player whose marker is set
   * @param colMove the column, with bit 8 set for a pop out
   */
  public final void updatePreview(int player, int colMove) {
    if (colMove >= 0) {
      int column = colMove & 0xff;
      short columnData = solver.tokens[column];
      int position;
      // A pop out marks the top row.
      if (colMove >= 0x100) position = solver.height - 1;
      else position = Column.getLastTokenPosition(columnData, player);
      // The row goes in bits 8 and up, the column in the low byte: column 3, row 2 gives 0x203. A
      // negative position hides the marker.
      colMove = (position >= 0) ? position << 8 | column : -1;
    }
    OutcomeView overlay = board.outcomeView;
    overlay.ringIndex[player] = colMove;
    overlay.invalidate();
  }

  /**
   * Drops (or pops out) a token in the selected column, animated if an animation duration is set.
   *
   * @param player identifies the agent making the move
   */
  public final void launchToken(int player) {
    // A pop out moves by one cell, so its duration is animationDuration / rows.
    int divisions = 1;
    int column = board.getSelectedColumnIndex();
    // With no column selected nothing is launched and the clock runs on; once the game has an
    // outcome, no move is played.
    if (column < 0 || outcome != null) return;
    clockStopped = true;
    // Stops the clock and keeps a later timeout from interrupting a search that has already
    // finished.
    dropTask = null;

    inputLocked = true;

    // A negative height denotes a pop out.
    int height;
    if (board.getPopoutSelection()) height = -1;
    else height = Column.getTokenCount(solver.tokens[column]);

    // Column -1 clears the selection shown during the move.
    board.setSelection(player, -1, board.popoutSelection);

    int rows = presentation.boardSize.slots;
    ViewGroup subview = (ViewGroup) board.columnsLayout.getChildAt(column);
    View token;
    View animated;
    int dx, dy;
    float scale, rate;
    if (height < 0) {
      // The whole column moves by one cell.
      dy = subview.getChildAt(0).getHeight();
      token = null;
      animated = subview;
      dx = 0;
      scale = 1f;
      rate = 0.5f;
    } else {
      // The top token travels to the free cell of the column.
      token = board.getTopTokenView();
      Point start = new Point(token.getWidth() >> 1, token.getHeight() >> 1);
      // The number of cells the token falls: 6 rows holding 2 tokens give 4, and the target is
      // child 3.
      divisions = rows - height;
      // For 4 of 6 rows, scale is sqrt(0.667), about 0.816, and rate below is about 1.225.
      scale = (float) Math.sqrt((double) divisions / rows);
      ImageView target = (ImageView) subview.getChildAt(divisions - 1);
      Point end = UiUtils.relativePosition(
          new Point(target.getWidth() >> 1, target.getHeight() >> 1), target, token);
      dx = end.x - start.x;
      dy = end.y - start.y;
      rate = 1f / scale;
      animated = token;
    }
    DropAnimationListener listener = new DropAnimationListener(presentation, effects, height,
        scale, rate, token, column, board);
    // Without animation the listener is called directly, so the same end-of-move steps run.
    if (presentation.animationDuration <= 0) {
      listener.onAnimationStart(null);
      listener.onAnimationEnd(null);
    } else {
      Animation completionAnim = new TranslateAnimation(0f, dx, 0f, dy);
      // Multiplying before dividing keeps integer precision: 600 ms * 4 / 6 gives 400 ms.
      completionAnim.setDuration(presentation.animationDuration * divisions / rows);
      completionAnim.setAnimationListener(listener);
      completionAnim.setInterpolator(new ResultOverlay.BounceInterpolator());
      animated.startAnimation(completionAnim);
    }
  }

  /**
   * Ends the game: updates the scores and shows the result message.
   *
   * @param outcomeData the outcome of the game
   */
  public final void showOutcome(OutcomeData outcomeData) {
    outcome = outcomeData;

    // Stop the clock.
    if (tickTask != null) {
      // Stops the clock counting and keeps the timeout from firing again after the game ends.
      tickTask.cancel();
      tickTask = null;
    }
    int winner = outcomeData.winner;
    int winningPlayer;
    boolean expired;
    if (winner < 0) {
      // A negative winner is a draw, and each player gets one point.
      for (int i = 0; i < 2; i++) wins[i]++;
      winningPlayer = winner;
      expired = false;
    } else {
      // A negative step column means that the loser ran out of time.
      expired = (outcomeData.stepColumn < 0);
      if (!expired) board.setOutcomeData(outcomeData);

      // winner is a turn index; scores are kept by player number.
      winningPlayer = mapPlayer(winner);
      wins[winningPlayer] += 2;
    }
    activity.updateScore(wins);

    ViewGroup gameOverView = activity.findViewById(R.id.gameResultView);
    TextView messageView = gameOverView.findViewById(R.id.message);
    if (winningPlayer < 0) {
      messageView.setText(R.string.msg_game_draw);
    } else {
      Resources resources = activity.getResources();

      PlayerSettings gameRules = ((LineUp) activity.getApplication()).gameRules;
      String[] winCfg = resources.getStringArray(R.array.msg_game_won);
      SpannableStringBuilder builder = new SpannableStringBuilder();

      if (expired) builder.append(resources.getText(R.string.msg_expired)).append('\n');

      // The message is two parts around the name; an empty part is left out with its space. The
      // array needs at least two entries.
      if (winCfg[0].length() > 0) builder.append(winCfg[0]).append(' ');
      String winnerName = gameRules.playerLabel(resources, winningPlayer);
      int winnerColour = PlayerSettings.playerColour(resources, winner);

      // Show the winner's name in the winner's colour.
      SpannableString displayedWinner = new SpannableString(winnerName);
      displayedWinner.setSpan(new ForegroundColorSpan(winnerColour), 0, winnerName.length(),
          Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      builder.append(displayedWinner);
      if (winCfg[1].length() > 0) builder.append(' ').append(winCfg[1]);

      messageView.setText(builder);
    }

    presentation.fadeView(gameOverView, true);
  }

  /** Resumes a paused game and runs an action held back while paused. */
  public void resumeGame() {
    Object lock = pauseLock;
    if (lock != null) {
      // Cleared before the wake-up, so search threads blocked in updateProgress re-read pauseLock,
      // find it null and go on.
      pauseLock = null;
      synchronized (lock) {
        lock.notifyAll();
      }
    }

    board.setVisibility(View.VISIBLE);
    DeferringHandler handler = uiHandler;
    // Runs the one callback that DeferringHandler held back while paused, unless the activity is
    // finishing.
    if (!handler.owner.activity.isFinishing()) {
      Runnable task = handler.callbackBuffer;
      if (task != null) {
        handler.callbackBuffer = null;
        task.run();
      }
    }
  }

  /** Redraws the board, the player panels, scores, clocks and preview markers. */
  public final void refreshUi() {
    short[] tokens = solver.tokens;
    if (tokens != null) {
      int column = 0;
      for (short columnData : tokens) {
        board.setColumnTokens(column, columnData, column == highlightColumn);
        column++;
      }
    }

    int activePlayer = mapPlayer(turn & 1);
    int offset = gamesPlayed & 1;
    for (int i = 0; i < 2; i++) {
      // The parity of gamesPlayed swaps which panel gets each background.
      ViewGroup panel = activity.findViewById(GameActivity.dashIds[i ^ offset]);
      panel.setBackgroundResource(PlayerSettings.panelBackgrounds[i]);
      panel.findViewById(R.id.pl_header)
          .setBackgroundResource(PlayerSettings.headerBackgrounds[i]);
    }

    activity.setMoveNumber(turn >> 1, activePlayer);
    activity.updateScore(wins);

    // Clocks are shown by player number.
    for (int i = 0; i < 2; i++) activity.setTime(i, elapsedTimes[mapPlayer(i)]);
    for (int i = 0; i < 2; i++) {
      int player = (turn & 1) ^ i, turnIndex = -1;
      // No marker until the player has had a turn.
      if (turn > (i ^ 1)) turnIndex = lastPositions[player];
      updatePreview(player, turnIndex);
    }
  }

  /** Maps a turn's player index to the player's number. */
  public final int mapPlayer(int player) {
    // With an odd gamesPlayed, index 0 maps to player 1 and index 1 to player 0.
    return (player ^ gamesPlayed) & 1;
  }

  /** Pauses the game and hides the board. */
  public void pauseGame() {
    Object lock = pauseLock;
    pauseLock = new Object();
    if (lock != null) {
      // Wakes waiters on the old lock; because they re-read pauseLock, they then wait on the new
      // one.
      synchronized (lock) {
        lock.notifyAll();
      }
    }

    board.setVisibility(View.INVISIBLE);
  }

  /**
   * Runs an action after a delay, or earlier once the board is clicked.
   *
   * @param delay the delay in milliseconds
   * @param action the action to run on the UI thread
   */
  public final void runAfterDelayOrClick(int delay, final Runnable action) {
    // Whichever comes first, the click or the delay, runs the action; the other does nothing.
    OneShotClick trigger = new OneShotClick(new Runnable() {
      @Override
      public void run() {
        if (!activity.isFinishing()) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The board stops taking clicks before the action runs.
              board.setClickable(false);
              action.run();
            }
          });
        }
      }
    });
    board.setClickable(true);
    board.setOnClickListener(trigger);
    // Posted through uiHandler, so a delay that ends while paused is held back until resume.
    uiHandler.postDelayed(trigger, delay);
  }

  /** Resets the state of the controller and starts a new game. */
  public final void startMatch() {
    turn = 0;
    Arrays.fill(elapsedTimes, 0L);
    outcome = null;
    board.setOutcomeData(null);

    // Both players start at the middle column.
    FlavourSettings settings = ((LineUp) activity.getApplication()).limits;
    // The middle column; a width of 7 gives 3.
    int column = settings.boardSize.columns >> 1;
    lastPositions[0] = column;
    if (settings.currentVariant() == Variant.SOut) {
      // The second player starts next to the middle column, on a random side.
      highlightColumn = column;
      column += (new Random().nextBoolean()) ? +1 : -1;
    }
    lastPositions[1] = column;
    // NaN until the pointer is first aligned.
    Arrays.fill(pointerPositions, Float.NaN);

    tickTask = new TimerTask() {
      @Override
      public void run() {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Count only while the game is running and the move is not yet launched.
            if ((pauseLock == null) && !clockStopped) {
              int player = turn & 1;
              // The tick is scheduled every 1000 ms, so each one adds a second.
              elapsedTimes[player] += 1000;

              activity.setTime(mapPlayer(player), elapsedTimes[player]);
              if (elapsedTimes[player] >= timeLimitMs) {
                // The running search is stopped so its move is not played after the timeout.
                if (dropTask != null) dropTask.interrupt();
                effects.play(SoundPlayer.SoundEffect.TimeUp);
                // Closes the clock and the human's input, as launchToken does after a move.
                clockStopped = inputLocked = true;
                int previousTurn = 1 - player;
                // A negative step column marks the loss as a timeout in showOutcome.
                OutcomeData outcomeData = new OutcomeData(-1, -1, -10, -1, previousTurn);
                showOutcome(outcomeData);
              }
            }
          }
        });
      }
    };

    // Goes through uiHandler, so the start is held back while paused.
    uiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        new PreludeTask(GameController.this).launch();
      }
    }, 100L);
  }

  /** Runs a task on its first run or click only. */
  public static final class OneShotClick implements Runnable, View.OnClickListener {
    public Runnable task;

    public OneShotClick(Runnable task) {
      this.task = task;
    }

    @Override
    public void onClick(View source) {
      run();
    }

    @Override
    public final synchronized void run() {
      if (task != null) {
        Runnable taskCopy = task;
        task = null;
        taskCopy.run();
      }
    }
  }

  /** Runs callbacks on the main thread, holding back the last one while the game is paused. */
  public static class DeferringHandler extends Handler {
    /** The last callback received while the game was paused. */
    public Runnable callbackBuffer = null;
    public final GameController owner;

    @Override
    public void dispatchMessage(Message msg) {
      if (owner.activity.isFinishing()) return;

      Runnable callback = msg.getCallback();
      if (callback == null) return;
      // Only the latest callback is kept; earlier ones received while paused are dropped.
      if (owner.pauseLock != null) callbackBuffer = callback;
      else callback.run();
    }

    public DeferringHandler(GameController owner) {
      // The main looper runs callbacks on the UI thread, whichever thread creates the handler.
      super(Looper.getMainLooper());
      this.owner = owner;
    }
  }

  /** Searches for the computer player's move and then shows and plays it. */
  public static class DropTask extends ComputeTask<SearchContext.Choice> {
    @Override
    public SearchContext.Choice compute() {
      SearchContext solver = owner.solver;
      int searchDepth = owner.searchDepth;
      if (searchDepth > 2) {
        // Step the depth up from 2 over the first turns.
        int turn = owner.turn, rampThreshold = owner.rampThreshold;
        if (turn < rampThreshold) {
          // Linear ramp from 2: depth 6 with threshold 8 gives 4 at turn 4 and 2 at turn 0.
          searchDepth = (searchDepth - 2) * turn / rampThreshold + 2;
        }
      }
      // The expanded node is stored and used as the start of the next search.
      Node nextNode = solver.cachedNode = solver.cachedNode.expand(solver.analyser, solver.tokens,
          player, searchDepth, searchDepth, this);
      int resultColumn = nextNode.chooseMove(solver.random, player, solver.analyser,
          solver.tokens);
      // Moves from the board width on are pop outs.
      SearchContext.Choice choice = null;
      if (resultColumn >= 0) {
        choice = new SearchContext.Choice();
        // Results from width on are pop outs: with width 7, result 9 is a pop out in column 2.
        if (resultColumn >= solver.width) {
          choice.popout = true;
          resultColumn -= solver.width;
        } else choice.popout = false;
        choice.column = resultColumn;
      }
      return choice;
    }

    @Override
    public void onResult(SearchContext.Choice choice) {
      super.onResult(choice);
      // A task interrupted by a timeout, by release or by a newer launch does not play its move.
      if (isInterrupted() || (choice == null)) return;

      BoardView board = owner.board;
      boolean popout = choice.popout;
      int column = choice.column;

      board.alignPointerToColumn(player, column, popout);
      board.setSelection(player, column, popout);

      // Launch the token after a short pause.
      owner.uiHandler.postDelayed(new DropAnimationRunnable(this), 500L);
    }

    public DropTask(GameController controller, int player) {
      super(controller, player);
    }
  }

  /** Sets up the board for a new game and starts the first turn. */
  public static class PreludeTask extends ComputeTask<Void> {
    @Override
    public Void compute() {
      SearchContext solver = owner.solver;
      int highlightColumn = owner.highlightColumn;

      // The prelude search is capped at depth 2.
      int searchDepth = Math.min(owner.searchDepth, 2);
      Arrays.fill(solver.tokens, (short) 0);
      // The Pfl variant starts with the outer columns filled.
      if (solver.variant == Variant.Pfl) {
        int element = solver.height >> 1, tokenSet = 0;
        while (--element >= 0) tokenSet = (tokenSet << 2) | 2;
        solver.tokens[0] = (short) Column.makeData(solver.height, tokenSet);
        solver.tokens[solver.width - 1] = (short) Column.makeData(solver.height, ~tokenSet & 0xfff);
      }

      solver.cachedNode = new PendingNode(highlightColumn).expand(solver.analyser, solver.tokens, 0,
          searchDepth, searchDepth, this);
      return null;
    }

    @Override
    public void onResult(Void ignored) {
      super.onResult(ignored);
      // A prelude interrupted by release does not start the game.
      if (isInterrupted()) return;
      owner.refreshUi();
      // The clock starts only once the board is ready, with the first tick right away.
      owner.clock.schedule(owner.tickTask, 0L, 1000L);
      commitTurn(owner);
    }

    public PreludeTask(GameController controller) {
      super(controller, -1);
    }
  }

  /**
   * A background task whose progress is shown in the activity's progress bar and whose result is
   * passed to the UI thread.
   */
  public abstract static class ComputeTask<T> extends Thread implements ProgressListener {
    public final GameController owner;
    /** Posts to the main thread. */
    public final Handler uiHandler;
    /** The player the task works for; -1 for none. */
    public int player;

    /** Interrupts any previous task, shows the progress bar and starts this task. */
    public void launch() {
      // Only one task is tracked at a time, and a new one interrupts the previous one.
      Thread previous = owner.computeTask;
      if (previous != null) {
        previous.interrupt();
      }
      owner.computeTask = this;

      GameActivity activity = owner.activity;
      activity.progressBar.setProgress(0);
      ProgressBar progressBar = activity.progressBar;
      Resources resources = activity.getResources();
      // Indexed by player + 1, so the prelude's -1 uses entry 0.
      int drawableId = GameActivity.progressDrawables[player + 1];
      // getDrawable(int, Theme) where available, else the older getDrawable(int).
      Drawable drawable = null;
      // If both lookups fail, the drawable stays null.
      try {
        drawable = (Drawable) Resources.class.getMethod("getDrawable", int.class,
            Resources.Theme.class).invoke(resources, drawableId, null);
      } catch (Exception e) {
        try {
          drawable = (Drawable) Resources.class.getMethod("getDrawable", int.class)
              .invoke(resources, drawableId);
        } catch (Exception ignored) {
        }
      }
      progressBar.setProgressDrawable(drawable);
      activity.progressBar.setVisibility(View.VISIBLE);
      start();
    }

    /** Called on the UI thread with the result; hides the progress bar. */
    public void onResult(T result) {
      // A task that has been replaced leaves the newer task's progress bar showing.
      if (owner.computeTask == this) {
        owner.activity.progressBar.setVisibility(View.GONE);
        owner.computeTask = null;
      }
    }

    public ComputeTask(GameController owner, int player) {
      this.owner = owner;
      uiHandler = new Handler(Looper.getMainLooper());
      this.player = player;
    }

    /** Does the work in the background and returns the result for the UI thread. */
    public abstract T compute();

    @Override
    public void run() {
      // The result is posted even when interrupted; onResult implementations check for that.
      final T result = compute();

      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          ComputeTask.this.onResult(result);
        }
      });
    }

    @Override
    @KeepName
    public void updateProgress(final int progress) {
      if (isInterrupted()) return;

      // Wait while the game is paused.
      Object mutex;
      // The loop re-reads pauseLock because pause and resume replace it.
      while ((mutex = owner.pauseLock) != null) {
        synchronized (mutex) {
          try {
            mutex.wait();
          } catch (InterruptedException e) {
            // When interrupted during a pause, this update is dropped; the flag, cleared by wait,
            // is set again so that the search stops.
            interrupt();
            return;
          }
        }
      }

      // Animated setProgress(int, boolean) where available.
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          ProgressBar progressBar = owner.activity.progressBar;
          try {
            ProgressBar.class.getMethod("setProgress", int.class, boolean.class)
                .invoke(progressBar, progress, Boolean.TRUE);
          } catch (Exception e) {
            // Plain setProgress when the animated form is not available.
            progressBar.setProgress(progress);
          }
        }
      });
    }
  }
}
