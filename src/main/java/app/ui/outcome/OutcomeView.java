package app.ui.outcome;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.calnozo.lineup.R;
import com.calnozo.lineup.game.data.OutcomeData;
import com.calnozo.lineup.game.ui.BoardView;

import app.lineup.settings.BoardSize;
import app.lineup.settings.PlayerSettings;
import app.lineup.util.Assets;
import app.lineup.util.UiUtils;

/**
 * Overlay on the board showing the board texture with its rings, the highlighted
 * rings of the players and the winning line.
 */
public class OutcomeView extends View {
//
// Members
//

	/** The BoardView to which the overlay belongs. */
	public BoardView boardView;

	/** The dimensions of the board in which the game is being played. */
	public BoardSize boardSize;
	
	/** The colours which distinguish the player rings during the game. */
	public int[] ringColors = new int[2];

	/** The darkened colours which distinguish the player rings during the game. */
	public int[] dimColors = new int[2];
	
	/** Description of the game's outcome. */
	public OutcomeData outcome;

	/** The packed position (column | slot << 8) of the highlighted ring for each player, or -1 if none. */
	public int[] ringIndex = new int[] { -1, -1 };

	/** A bitmap with the static overlay graphics. */
	public Bitmap buffer;

//
// Constructor
//

public OutcomeView(Context context) {
	// Colours are read once per view. dimColors keeps each player's hue and saturation at half the
	// HSV value, and is the dark end of the winning-line gradient.
	super(context);
	Resources resources = getResources();

	// Determine the colours associated with each player
	float[] playerColor = new float[3];
	for (int player = 0; player < 2; player++) {
		int color = PlayerSettings.playerColour(resources, player);
		ringColors[player] = color;
		Color.colorToHSV(color, playerColor);
		// Halving the value component turns V = 0.8 into V = 0.4 without changing the hue.
		playerColor[2] *= 0.50;
		dimColors[player] = Color.HSVToColor(playerColor);
	}
}

//
// View method implementations
//

@Override
public void onDraw(Canvas canvas) {

	// Every ring and line position comes from the board's slot rectangles, so nothing can be drawn
	// without it.
	if (boardView == null) return;
	
	// Draw the highlighted ring of each player, if any, on a writable copy
	// of the static bitmap.
	Bitmap bitmap = buffer;
	Canvas ringCanvas = null;
	Paint ringFill = null, ringClear = null;
	for (int player = 0; player < 2; player++) {
		int ringPosition = ringIndex[player];
		if (ringPosition < 0) continue;

		// If this is the first time, create and configure the Canvas, Paints,
		// and writable copy of the basic bitmap.
		if (ringCanvas == null) {
			// Highlights go onto a mutable copy, so they never persist in the shared buffer;
			// resetting ringIndex to -1 removes them on the next draw.
			bitmap = buffer.copy(Bitmap.Config.ARGB_8888, true);
			ringCanvas = new Canvas(bitmap);
			(ringFill = new Paint()).setStyle(Paint.Style.FILL);
			(ringClear = new Paint()).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			ringClear.setStyle(Paint.Style.FILL);
		}

		// Draw the identified ring in the appropriate colour.
		ringFill.setColor(ringColors[player]);
		// Unpack the position: the low byte is the column and the higher bits are the slot, so
		// 0x0302 is column 2, slot 3.
		drawRing(ringCanvas, ringPosition & 0xFF, ringPosition >> 8, ringFill, ringClear);	
	}
	// With no highlighted ring this is the static buffer itself, drawn without copying.
	canvas.drawBitmap(bitmap, 0, 0, null);

	// If either player won, draw the winning line
	OutcomeData outcome = this.outcome;
	if (outcome != null) {
		int player = outcome.winner;
		if (player >= 0) {
			int columns = boardSize.columns;
			// Counts steps, not pieces. With winLength 4, fromColumn 2 and stepColumn 1, the line
			// ends in column 5.
			int winLength = boardSize.winLength - 1;
			
			int columnFrom = outcome.fromColumn;
			int columnTo = columnFrom + winLength * outcome.stepColumn;
			int slotFrom = outcome.fromSlot;
			int slotTo = slotFrom + winLength * outcome.stepSlot;
			
			// Find the slot at the starting position
			Rect slotRect = boardView.getSlotRect(columnFrom, slotFrom, this);
			// Without a start rectangle, no part of the winning line is drawn.
			if (slotRect == null) return;
			int centerX = slotRect.centerX();
			int centerY = slotRect.centerY();
			// The stroke is a quarter of the token size. For example, a token of 48 gives a stroke
			// of 12 and a gradient length of 6.
			int lineStroke = boardView.getTokenSize() >>> 2;
			int lineHeight = lineStroke >>> 1;
			int lineColor = ringColors[player];
			int dimmedColor = dimColors[player];
			
			int gradientLeft = 0, gradientTop = 0;
			int gradientRight = 0, gradientBottom = 0;
			
			// Determine the linear gradient based on the direction of the line.
			if (outcome.stepColumn == 0) {
				// The line stays in one column.
				gradientLeft = lineHeight;
			} else if (outcome.stepSlot == 0) {
				// The line stays in one slot.
				gradientBottom = lineHeight;
			} else {
				// Diagonal line; the slope decides which end of the gradient is offset.
				gradientRight = UiUtils.scale(lineHeight, 0.95f);
				if (outcome.stepSlot > 0) {
					gradientBottom = lineHeight;
				} else {
					gradientTop = lineHeight;
				}
			}
			
			// Paint for the line itself, with round caps.
			Paint slashPaint = new Paint();
			slashPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			slashPaint.setStrokeWidth(lineStroke);
			slashPaint.setStrokeCap(Paint.Cap.ROUND);
			// MIRROR repeats the dimmed-to-full ramp back and forth every lineHeight pixels along
			// the gradient vector, which gives the line its stripes.
			slashPaint.setShader(new LinearGradient(gradientLeft, gradientTop,
					gradientRight, gradientBottom, dimmedColor, lineColor, Shader.TileMode.MIRROR));
			
			Path linePath = new Path();
			linePath.moveTo(centerX, centerY);
			
			// Trace the line between the points.
			// If the line wraps around the edges, it's drawn in pieces representing the
			// part that does not wrap around and the part after wrapping.
			if (columnTo >= columns) {
				// The end column is past the last column, so the line wraps. The first piece runs
				// to the last column, and slotFrom advances by the slots stepped to reach it.
				int preWrapColumn = columns - 1;
				if (columnFrom != preWrapColumn) {
					slotFrom += (preWrapColumn - columnFrom) * outcome.stepSlot;
					slotRect = boardView.getSlotRect(preWrapColumn, slotFrom, this);
					if (slotRect == null) return;
				}
				// Leave the slot on the edge the line heads toward: the centre height for a flat
				// line, the top when slots increase, and the bottom otherwise.
				int exitSide = outcome.stepSlot == 0 ? slotRect.centerY() :
					outcome.stepSlot > 0 ? slotRect.top : slotRect.bottom;
				linePath.lineTo(slotRect.right, exitSide);
				canvas.drawPath(linePath, slashPaint);
				
				// The second piece enters column 0 one slot step past the exit slot, on the edge
				// opposite the exit.
				slotRect = boardView.getSlotRect(0, slotFrom + outcome.stepSlot, this);
				if (slotRect == null) return;
				int entrySide = outcome.stepSlot == 0 ? slotRect.centerY() :
					outcome.stepSlot > 0 ? slotRect.bottom : slotRect.top;
				linePath.moveTo(slotRect.left, entrySide);
				
				// Map the end back onto the board. With 7 columns, column 8 becomes 1.
				columnTo -= columns;
			}
			slotRect = boardView.getSlotRect(columnTo, slotTo, this);
			if (slotRect != null) {
				linePath.lineTo(slotRect.centerX(), slotRect.centerY());
				canvas.drawPath(linePath, slashPaint);
			}
		}
	}
}

//
// Drawing methods
//

/** Paint a player ring at a given position on the board.
 * 
 * @param canvas Canvas on which to paint the ring.
 * @param column Ring column
 * @param slot Ring slot
 * @param ringFill Paint object to use for painting.
 * @param ringClear Paint object to use for creating a hole inside of the ring.
 */
public final void drawRing(Canvas canvas, int column, int slot,
		Paint ringFill, Paint ringClear) {

	Rect ringRect = boardView.getSlotRect(column, slot, this);
	if (ringRect == null) return;

	int centerX = ringRect.centerX();
	int centerY = ringRect.centerY();
	
	// The outer radius is 48% of the slot height and the inner radius 70% of that. A height of 50
	// gives 24 and 17.
	int ringOuter = UiUtils.scale(ringRect.height(), 0.48f);
	int ringInner = UiUtils.scale(ringOuter, 0.70f);
	canvas.drawCircle(centerX, centerY, ringOuter, ringFill);
	// CLEAR sets the inner disc to transparent, so whatever lies under the overlay shows through
	// the ring's hole.
	canvas.drawCircle(centerX, centerY, ringInner, ringClear);
}

//
//View method overrides
//

@Override
public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
	super.onSizeChanged(width, height, oldWidth, oldHeight);

	// createBitmap rejects a zero dimension, so the previous buffer is kept until the view has a
	// real size.
	if (Math.min(width, height) == 0) return;
	
	int columns = boardSize.columns;
	int slots = boardSize.slots;
	Resources resources = getResources();
	
	// Create a bitmap with the background (board) image and the rings of all slots.
	buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(buffer);
	
	// Draw the tiled background
	Bitmap board = Assets.loadBitmap(getContext(), "brd_ttr", true);
	Paint boardPaint = new Paint();
	boardPaint.setShader(new BitmapShader(board, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
	// drawPaint covers the whole bitmap with the repeated tile.
	canvas.drawPaint(boardPaint);
	
	// Draw a ring for every slot of the board
	int ringColor = Assets.getColorCompat(resources, R.color.ringColour);
	Paint ringClear = new Paint();
	ringClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	ringClear.setStyle(Paint.Style.FILL);
	Paint ringFill = new Paint();
	ringFill.setStyle(Paint.Style.FILL);
	ringFill.setColor(ringColor);
	
	for (int column = 0; column < columns; column++) {
		for (int slot = 0; slot < slots; slot++) {
			drawRing(canvas, column, slot, ringFill, ringClear);
		}
	}
	
	// Add a frame at the edge of the board
	Rect rect = new Rect(0, 0, width, height);
	int lineWidth = boardView.getLineWidth();
	ringFill.setStrokeWidth(lineWidth);
	int halfLine = lineWidth >> 1;
	// A stroke straddles its rectangle, so insetting by half the width keeps the whole frame
	// inside the bitmap.
	rect.inset(halfLine, halfLine);
	ringFill.setStyle(Paint.Style.STROKE);
	canvas.drawRect(rect, ringFill);

	// This makes an immutable copy of the finished bitmap, which is why onDraw copies it again
	// before adding highlights.
	buffer = Bitmap.createBitmap(buffer);
}

//
// Public methods
//

/** Store the outcome data and render it.
 * 
 */
public void setOutcomeData(OutcomeData outcome) {
	this.outcome = outcome;
	// The line appears on the next onDraw, not during this call.
	invalidate();
}

}
