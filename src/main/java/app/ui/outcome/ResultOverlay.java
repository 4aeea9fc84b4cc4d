/*
 * Shows and hides the result view with alpha fades and, when a fade-out ends, moves the match on.
 * After a fade-in, fadeView enables input and arms both a click handler and a delayed task that
 * fade the view back out. The inputEnabled flag makes only the first of these two act. After a
 * fade-out it counts the finished game and decides whether the match is over. If so, it saves
 * encrypted totals and shows the match result; otherwise it schedules the next game or the game's
 * finish. Setting cancelled stops all of this.
 */
package app.ui.outcome;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.calnozo.lineup.LineUp;
import com.calnozo.lineup.R;

import java.io.DataOutputStream;
import java.io.IOException;

import app.game.flow.FinishGameRunnable;
import app.game.flow.GameController;
import app.game.flow.ShowViewRunnable;
import app.game.flow.StartMatchRunnable;
import app.lineup.settings.AnimationSpeed;
import app.lineup.settings.BoardSize;
import app.lineup.settings.FlavourSettings;
import app.lineup.settings.PlayerType;
import app.lineup.util.AssetCipher;
import app.lineup.util.SoundPlayer;
import app.lineup.util.UiUtils;
import app.stats.StatSummary;

public class ResultOverlay {
  public GameListener gameListener;

  public interface GameListener {

  }

  public boolean inputEnabled = false;
  /**
   * Checked at each animation end here and in DropAnimationListener; once it is true, finished
   * animations run no further game flow.
   */
  public boolean cancelled = false;

  public BoardSize boardSize;
  public int animationDuration;
  public int resultDelay = 1500;
  public int fadeDuration;

  public void setAnimationSpeed(AnimationSpeed speed) {
    // resultDelay is 2500 ms when animations are off (duration 0) and 1500 ms otherwise.
    int duration = this.animationDuration = speed.delayMs;
    // A zero fade duration makes fadeView skip animating and run its end handler at once.
    this.fadeDuration = UiUtils.scale(duration, 1.0F);
    resultDelay = duration > 0 ? 1500 : 2500;
  }

  public ResultOverlay( FlavourSettings preset) {
    this.boardSize = preset.boardSize;
    setAnimationSpeed(AnimationSpeed.Mdr);
  }

  /**
   * Accelerates over the first 80% of time to reach 1, dips to 0.95 by 90%, then climbs back to 1;
   * e.g. t = 0.8 gives 1, t = 0.9 gives 0.95 and t = 1 gives 1. Each divisor is the width of its
   * segment.
   */
  public static class BounceInterpolator implements Interpolator {
    public Interpolator accelerator = new AccelerateInterpolator(3f);

    public float getInterpolation(float t) {
      if(t < 0.8f) {
        return accelerator.getInterpolation(t / 0.8f);
      }
      else if(t < 0.9f) {
        return 1 - accelerator.getInterpolation((t - 0.8f) / 0.099999964f) * 0.05f;
      }
      else {
        return 1 - (1 - accelerator.getInterpolation((t - 0.9f) / 0.100000024f)) * 0.05f;
      }
    }
  }

  /**
   * The view is made visible before animating, so a fade-out of a hidden view is still seen; a
   * fade-out always ends with the view set to GONE.
   */
  public final void fadeView(final View view, final boolean fadeIn) {
    view.setVisibility(View.VISIBLE);

    Animation.AnimationListener endHandler = new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {
      }

      public void onAnimationEnd(Animation animation) {
        ResultOverlay outer = ResultOverlay.this;

        if(outer.cancelled)
          return;

        // The click handler and the delayed task both check and clear inputEnabled, so only the
        // first of them to run fades the view out.
        if(fadeIn) {
          outer.inputEnabled = true;

          view.setOnClickListener(new ClickHandler(outer, view));
          view.postDelayed(new ReenableRunnable(outer, view), outer.resultDelay);
        } else {
          GameListener gameListener = outer.gameListener;

          if(gameListener != null) {
            GameController controller = (GameController) gameListener;
            int delay;
            Runnable next;

            // If the match had already ended, this fade-out leads to finishing the game after 2000
            // ms or a click.
            if(!controller.ended) {
              controller.gamesPlayed++;

              // The winner is the first player whose win count exceeds matchGames, or -1 if there
              // is none.
              int winner = -1;
              for(int p = 0; p < 2; p++) {
                if(controller.wins[p] > controller.matchGames) {
                  winner = p;
                  break;
                }
              }

              if(winner >= 0 || controller.gamesPlayed >= controller.matchGames) {
                controller.ended = true;

                StatSummary stats = controller.stats;
                if(stats != null) {
                  // count from the point of view of the human player
                  int own;
                  // The human's index is 0 when player 0 is human and 1 otherwise, so the saved
                  // counts are always ordered own, then other.
                  if(controller.playerTypes[0] == PlayerType.Hm) {
                    own = 0;
                  } else {
                    own = 1;
                  }

                  int[] gameCounts = new int[2];
                  int[] scores = controller.wins;
                  gameCounts[0] = scores[own];
                  gameCounts[1] = scores[own ^ 1];
                  stats.addCounts(stats.gameTotals, gameCounts);

                  SoundPlayer.SoundEffect effect = SoundPlayer.SoundEffect.Lost;
                  int result;
                  if(winner == own) {
                    effect = SoundPlayer.SoundEffect.Won;
                    // The match result counts 2 for a human win, 1 for a draw and 0 for a loss;
                    // matchCounts is {result, 2 - result}, so a draw adds {1, 1} and a loss adds
                    // {0, 2}.
                    result = 2;
                  } else if(winner < 0) {
                    result = 1;
                  } else {
                    result = 0;
                  }

                  int[] matchCounts = {result, 2 - result};
                  stats.addCounts(stats.matchTotals, matchCounts);

                  Context context = controller.activity;
                  DataOutputStream stream = null;
                  try {
                    AssetCipher cipher = new AssetCipher(StatSummary.KEY, null);
                    // The totals are rewritten in full through the cipher stream: three marker
                    // bytes, two game totals as longs, another marker, then two match totals. On
                    // an IOException the stream is closed and the write is dropped.
                    stream = new DataOutputStream(cipher.encrypt(context.openFileOutput("smry.dat",
                            0)));
                    stream.write(35);
                    stream.write(1);
                    stream.write(71);
                    for(int k = 0; k < 2; k++) {
                      stream.writeLong(stats.gameTotals[k]);
                    }
                    stream.write(77);
                    for(int k = 0; k < 2; k++) {
                      stream.writeLong(stats.matchTotals[k]);
                    }
                    stream.close();
                  } catch(IOException e) {
                    if (stream != null) try { stream.close(); } catch(IOException e2) {}
                  }

                  // The win sound plays only when the human wins the match; draws and losses keep
                  // the loss sound.
                  controller.effects.play(effect);
                }

                Activity activity = controller.activity;
                ViewGroup group = activity.findViewById(R.id.gameResultView);
                TextView message = group.findViewById(R.id.message);

                if(winner < 0) {
                  message.setText(R.string.msg_match_draw);
                } else {
                  Resources resources = activity.getResources();
                  message.setText(resources.getString(R.string.msg_match_won,
                          ((LineUp) activity.getApplication()).gameRules.playerLabel(resources, winner)));
                }

                controller.uiHandler.post(new ShowViewRunnable(controller, group));
              } else {
                // More games remain, so the next game starts after 5000 ms or a click.
                delay = 5000;
                next = new StartMatchRunnable(controller);
                controller.runAfterDelayOrClick(delay, next);
              }
            } else {
              delay = 2000;
              next = new FinishGameRunnable(controller);
              controller.runAfterDelayOrClick(delay, next);
            }
          }

          view.setVisibility(View.GONE);
        }
      }

      public void onAnimationRepeat(Animation animation) {
      }
    };

    // With no fade duration, the end handler runs at once with a null animation, so the state
    // changes still happen.
    if(fadeDuration <= 0) {
      endHandler.onAnimationEnd(null);
      return;
    }

    Animation anim;

    if(fadeIn) {
      anim = new AlphaAnimation(0, 1);
    } else {
      anim = new AlphaAnimation(1, 0);
    }

    anim.setDuration(fadeDuration);
    anim.setAnimationListener(endHandler);
    anim.setInterpolator(new AccelerateDecelerateInterpolator());

    view.startAnimation(anim);
  }
}
