/*
 * Runs one game screen. onCreate creates the board layout listener and the GameController,
 * registers a receiver for settings broadcasts on the application, then builds the views;
 * setUpViews runs again whenever the orientation changes. Once the layout listener reports the
 * board ready, the callback starts the first match. Touch events turn the finger position into a
 * column selection for a human side and launch a token on release. Pause, resume and destroy are
 * passed on to the controller.
 */
package com.calnozo.lineup;

import app.lineup.ui.GameCancelListener;
import app.lineup.ui.GameDialogClickListener;
import app.lineup.settings.FlavourSettings;
import app.lineup.settings.PlayerSettings;
import app.lineup.settings.PlayerType;
import app.lineup.settings.Variant;
import app.game.flow.GameController;
import app.ui.outcome.BoardLayoutListener;
import game.search.SearchContext;
import app.stats.StatSummary;
import app.lineup.util.UiUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calnozo.lineup.game.data.BoardAnalyser;
import com.calnozo.lineup.game.data.Column;
import com.calnozo.lineup.game.ui.BoardView;

public class GameActivity extends Activity {
	
/**
 * Applies appearance changes while the game stays open. Volume 0 to 100 becomes 0.0 to 1.0, and
 * the background is retiled only when it changed.
 */
public class GameReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.calnozo.lineup.gset".equals(intent.getAction())) {
				
				LineUp app = (LineUp) getApplication();
				controller.effects.volume = app.settings.volume / 100F;
				controller.presentation.setAnimationSpeed(app.settings.animationSpeed);
				int background = app.settings.background;
				// background starts at -1 and is set in setUpViews, so this compares with the tile
				// now shown and skips a needless retile.
				if (background != GameActivity.this.background) {
					GameActivity.this.background = background;
					UiUtils.setBackgroundTile(GameActivity.this, findViewById(R.id.root), background);
				}
			}
		}
	}

	public int orientation;
	
	public GameController controller;
	
	public BoardLayoutListener boardListener;
	public ProgressBar progressBar;
	public GameReceiver receiver;
		
	public final void setUpViews(LineUp app) {
		// Activity layout ...
		setContentView(R.layout.activity_game);
		
		View root = findViewById(R.id.root);
		
		root.setKeepScreenOn(!controller.humanInvolved);
		UiUtils.setBackgroundTile(this, root, background = app.settings.background);

		BoardView board = root.findViewById(R.id.boardView);
		BoardLayoutListener boardListener = this.boardListener;
		// Both sizes go back to -1, which no laid-out size equals, so the rebuilt board counts as
		// not yet measured; root and board are replaced because each call inflates a new layout.
		boardListener.lastHeight = boardListener.lastWidth = -1;
		boardListener.container = root;
		boardListener.board = board;
		// Each call adds the listener to the freshly inflated root, so after a rotation the new
		// board is measured again.
		root.getViewTreeObserver().addOnPreDrawListener(boardListener);

		int[] buttons = {R.id.info, R.id.stngs };
		for (int i = 0, n = buttons.length; i < n; i++)
			findViewById(buttons[i]).setOnClickListener(this.clickListener);
		
		progressBar = findViewById(R.id.pbar);

		// Dashboard with game and computer stats ...
		Resources resources = getResources();
		String text;
		
		// ... compose description
		PlayerSettings config = app.gameRules;
		FlavourSettings limits = app.limits;
		StringBuilder buf = new StringBuilder();
		// The flavour line joins optional parts with single spaces: the selected choice always,
		// depth only against a computer, the playable cell limit only with pop-out, the time limit
		// only when positive, and the circular note only for Ccl.
		int choice = config.selectedChoice();
		buf.append(resources.getString(R.string.fm_games, choice));
		if (config.hasComputer()) {
			buf.append(' ');
			buf.append(resources.getString(R.string.fm_depth, config.difficulty));
		}
		if (limits.popOut) {
			buf.append(' ');
			buf.append(resources.getString(R.string.fm_max, limits.playableCells()));
		}
		int timeLimit = limits.timeLimit.value;
		if (timeLimit > 0) {
			buf.append(' ');
			buf.append(resources.getString(R.string.fm_tlm, timeLimit));
		}
		Variant variant = limits.currentVariant();
		if (variant == Variant.Ccl) {
			buf.append(' ');
			buf.append(resources.getText(R.string.fm_circ));
		}

		// ... display it
		TextView flavour = findViewById(R.id.flavour);
		flavour.setText(buf);
		flavour.setVisibility(View.VISIBLE);

		timeViews = new TextView[2];
		moveViews = new TextView[2];
		
		// Index 0 is the left panel and 1 the right, via dashIds; the time and move views are kept
		// per index for setTime and setMoveNumber.
		for (int i = 0; i < 2; i++) {

			ViewGroup dash = findViewById(dashIds[i]);
			dash.setBackgroundResource(PlayerSettings.panelBackgrounds[i]);
			
			text = config.playerLabel(resources, i);
			TextView header = dash.findViewById(R.id.pl_header);
			header.setText(text);
			
			TextView time = dash.findViewById(R.id.time);
			timeViews[i] = time;
			TextView move = dash.findViewById(R.id.move);
			moveViews[i] = move;
		}
	
		// ... to controller
		controller.board = board;
		controller.refreshUi();
	}

	/** Called once the board has its size. */
	public interface LayoutCallback extends BoardLayoutListener.ReadyListener {
		void onLayoutReady();
	}

	public BoardLayoutListener.ReadyListener boardReadyListener = new LayoutCallback() {
		@Override
		public void onLayoutReady() {
			// Only before the first match; a rotation lays the board out again and must not restart it.
			if (controller.tickTask == null && controller.outcome == null)
				controller.startMatch();
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		this.orientation = getResources().getConfiguration().orientation;

		this.boardListener = new BoardLayoutListener();
		this.boardListener.readyListener = boardReadyListener;

		LineUp app = (LineUp) getApplication();
		this.controller = new GameController(app, this);
		
		this.receiver = new GameReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calnozo.lineup.gset");
		// Registered on the application context, so onDestroy unregisters it there too; the null
		// reset there keeps a second unregister from happening.
		app.registerReceiver(this.receiver, filter);

		setUpViews(app);
	}

	public void onDestroy() {
		
		if (receiver != null) {
			getApplication().unregisterReceiver(this.receiver);
			receiver = null;
		}
		
		controller.release();

		super.onDestroy();
	}
	
	public void onResume() {
		super.onResume();
		controller.resumeGame();
	}

	public void onPause() {
		super.onPause();
		controller.pauseGame();
	}

	public static final int[] dashIds = {R.id.dash_left, R.id.dash_right};

	public static final int[] progressDrawables = {
		R.drawable.progress, R.drawable.progress1, R.drawable.progress2
	};

	public TextView[] timeViews;
	public TextView[] moveViews;

	public int background = -1;

	@SuppressLint("DefaultLocale")
	public void setTime(int player, long millisElapsed) {

		StringBuilder time = new StringBuilder();
		// Hours show only when non-zero, and then minutes are padded to two digits: 3,725,000 ms
		// gives hour 1 and rest 125 s, so "1:02:05", while 65,000 ms gives "1:05".
		int hour = (int) (millisElapsed / (60L * 60L * 1000L));
		String format = "%d";
		if (hour > 0) {
			time.append(String.format("%d:", hour));
			format = "%02d";
		}
		int rest = (int) ((millisElapsed % (60L * 60L * 1000L)) / 1000L);
		time.append(String.format(format, rest / 60)).append(String.format(":%02d", rest % 60));
		timeViews[player].setText(time.toString());
	}

	public void setMoveNumber(int number, int player) {
		
		// Players are 0 and 1, so player ^ 1 is the opponent, whose move number is hidden; the
		// number is shown one-based, so 0 displays as 1.
		moveViews[player ^ 1].setVisibility(View.INVISIBLE);
		
		TextView movesView = moveViews[player];
		movesView.setText(String.valueOf(number + 1));
		movesView.setVisibility(View.VISIBLE);
	}

	public void updateScore(int[] stats) {
		
		TextView scoreView = findViewById(R.id.score);
		
		// StatSummary.format reads longs as half points, so {3, 2} shows "1½ : 1" and a count of 1
		// shows just "½".
		int len = stats.length;
		long[] temp = new long[len];
		for (int i = 0; i < len; i++)
			temp[i] = stats[i];
		String score = StatSummary.format(temp);
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Resize to width
			scoreView.setTextScaleX(1F);
			Resources resources = getResources();
			float maxWidth = resources.getDimension(R.dimen.dash_width) * 0.75f;

			Paint textPaint = scoreView.getPaint();
			Rect r = new Rect();
			textPaint.getTextBounds(score, 0, score.length(), r);
			float width = r.width();
			
			float textScale = maxWidth / width;

			if (textScale < 1) {
				scoreView.setTextScaleX(textScale);
			}
		}

		scoreView.setText(score);
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {

			Intent intent;
			Activity activity = GameActivity.this;
			
			switch (view.getId()) {
				default: return;
				
				case R.id.stngs:
					intent = new Intent(activity, AprnceActivity.class);
					break;
				case R.id.info:
					// InfoActivity appends this extra to the page URL, so "#play" opens the page
					// at that anchor.
					intent = new Intent(activity, InfoActivity.class).putExtra("com.calnozo.lineup.args", "#play");
					break;
			}
			activity.startActivity(intent);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int newOrientation = newConfig.orientation;
		// Only an orientation change rebuilds the layout; the ready callback's guard then keeps
		// the match from restarting.
		if (newOrientation != orientation) {
			this.orientation = newOrientation;
			setUpViews((LineUp) getApplication());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_BACK:
				// With a human in the game, leaving is confirmed in a dialog and the game is
				// paused while it shows; otherwise the game exits at once.
				if (controller.humanInvolved) {
					controller.pauseGame();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.prpt_term);
					GameDialogClickListener listener = new GameDialogClickListener(this);
					builder.setPositiveButton(R.string.yes, listener);
					builder.setNegativeButton(R.string.no, listener);
					builder.setOnCancelListener(new GameCancelListener(this));
					builder.show();
				} else {
					controller.exitGame();
				}
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * True from ACTION_DOWN until release or cancel; a move without it is ignored, and only a
	 * release while it is still true launches a token.
	 */
	public boolean touching = false;
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean ready = false;
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// No break: a press is handled like a move, so the selection follows the first
				// touch.
				touching = true;
			case MotionEvent.ACTION_MOVE:
				if (!touching)
					return true;
				// Move pointer
				float rawX = e.getRawX();
				float rawY = e.getRawY();
				// Pointer work happens only when input is unlocked and the side to move, turn & 1,
				// maps to a human player.
				if (!controller.inputLocked) {
					int side = controller.turn & 1;
					if (controller.playerTypes[controller.mapPlayer(side)] == PlayerType.Hm) {
						Point point = UiUtils.relativePosition(new Point((int) (rawX + 0.5), (int) (rawY + 0.5)), null, controller.board);
						if (controller.board.getPointerRect().contains(point.x, point.y)) {
							BoardView board = controller.board;
							controller.pointerPositions[side] = board.positionPointer(side, board, point.x);

							// Columns open for a drop (the centre one is closed on the first move of SOut)
							SearchContext state = controller.solver;
							// On the first turn of SOut the centre column, width >> 1, is blocked:
							// width 7 blocks column 3. Bit c of dropMask is set for each other
							// column holding fewer than height tokens.
							int blocked = controller.turn == 0 && state.variant == Variant.SOut ? state.width >> 1 : -1;
							int dropMask = 0;
							for (int c = 0; c < state.width; c++) {
								if (c != blocked && Column.getTokenCount(state.tokens[c]) < state.height)
									dropMask |= 1 << c;
							}

							// Columns the player may pop a token out of
							int popMask;
							if (!state.popOut) {
								// Without pop-out every bit is set, but a pop is still chosen only
								// when the board itself has pop-out enabled.
								popMask = -1;
							} else {
								BoardAnalyser analyser = state.analyser;
								popMask = 0;
								// A column from firstColumn to lastColumn qualifies when it has
								// tokens and the low bit of its token mask equals the side.
								for (int c = analyser.firstColumn; c <= analyser.lastColumn; c++) {
									short columnData = state.tokens[c];
									if (Column.getTokenCount(columnData) > 0 && (Column.getTokenMask(columnData) & 1) == side)
										popMask |= 1 << c;
								}
							}

							// Find the column under the pointer
							Point local = UiUtils.relativePosition(point, board, board.columnsLayout);
							int x = local.x;
							int midY = board.columnsLayout.getHeight() >> 1;
							int count = board.columnsLayout.getChildCount();
							int selected = 0;
							boolean popout;
							// The first column whose bounds hold the touch x at mid height is
							// taken; it counts only within a quarter of its width from its centre,
							// e.g. width 80 allows under 20 pixels either side, otherwise no
							// column is selected.
							while (true) {
								if (selected < count) {
									ViewGroup columnView = board.getColumn(selected);
									Rect rect = new Rect(columnView.getLeft(), columnView.getTop(), columnView.getRight(), columnView.getBottom());
									if (!rect.contains(x, midY)) {
										selected++;
										continue;
									}
									if (Math.abs(x - rect.centerX()) < rect.width() >> 2) {
										int bit = 1 << selected;
										// A pop wins when allowed for this column and the touch is
										// at or below the top of the column's token view 0;
										// otherwise a drop is chosen if the column is open.
										if (board.popOut && (popMask & bit) != 0
												&& UiUtils.relativePosition(local, board.columnsLayout, columnView).y >= board.getTokenView(columnView, 0).getTop()) {
											popout = true;
											break;
										}
										if ((dropMask & bit) != 0) {
											popout = false;
											break;
										}
									}
								}
								// Reached when no column holds the point, when it is off-centre,
								// or when neither move is allowed; selection -1 means none.
								popout = false;
								selected = -1;
								break;
							}
							board.setSelection(side, selected, popout);
							ready = true;
						}
					}
				}
				// A handled move stops here; with input locked, a non-human side or the touch off
				// the pointer area, control falls into the cancel case.
				if (ready) {
					return true;
				}
				// Fall thru			
			case MotionEvent.ACTION_CANCEL:
				// Clearing the selection and touching means the release that follows launches
				// nothing, and further moves are ignored until the next press.
				if (!controller.inputLocked) {
					controller.board.setSelection(controller.turn & 1, -1, controller.board.popoutSelection);
				}
				touching = false;
				//Fall thru 
			case MotionEvent.ACTION_UP:
				if (touching) { 
					// Animate drop
					if (!controller.inputLocked)
						controller.launchToken(controller.turn & 1);
					touching = false;
				}
				return true;
		}
		return false;
	}
}
