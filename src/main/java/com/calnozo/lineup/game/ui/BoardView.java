/*
 * Builds the game board from two layers: a full-size overlay that holds the floating pointer
 * token, and a bottom-aligned grid with one vertical stack of slot images per column, plus an
 * OutcomeView drawn over them. Board size and mode are read once from the application's
 * FlavourSettings. Callers move the pointer with alignPointerToColumn or positionPointer, mark a
 * column with setSelection, and redraw a column from packed data with setColumnTokens.
 * selectedColumn and popoutSelection carry the selection between these calls.
 */
package com.calnozo.lineup.game.ui;

import app.lineup.settings.BoardSize;
import app.lineup.settings.FlavourSettings;
import app.lineup.settings.PlayerSettings;
import app.lineup.settings.Variant;
import app.ui.outcome.OutcomeView;
import app.lineup.util.Assets;
import app.lineup.util.UiUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnozo.lineup.LineUp;
import com.calnozo.lineup.R;
import com.calnozo.lineup.game.data.Column;
import com.calnozo.lineup.game.data.OutcomeData;


public class BoardView extends FrameLayout
{
    /**
     * Each array is indexed by player side, 0 or 1, so any player passed to the methods below that
     * reaches them must be one of those.
     */
    public static final int[] tokenImages = { R.drawable.y_token, R.drawable.r_token };
    public static final int[] removeImages = { R.drawable.y_remove, R.drawable.r_remove };
    public static final int[] arrowImages = { R.drawable.y_arrow, R.drawable.r_arrow };

    // Layout and drawables
    public ImageView topToken;
    public FrameLayout gridLayout;
    public LinearLayout columnsLayout;
    public OutcomeView outcomeView;
    public FrameLayout overlayLayout;

    // Game per-move status to keep track of
    public int selectedColumn = -1;
    public boolean popoutSelection = false;

    // Display settings - convenience copies
    public BoardSize boardConfig;
    public boolean popOut;
    public boolean pflMode;

    public BoardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Context ctx = getContext();
        Resources res = ctx.getResources();

        // The context must be an Activity whose Application is LineUp, or these casts throw.
        FlavourSettings settings = ((LineUp)((Activity) ctx).getApplication()).limits;
        boardConfig = settings.boardSize;
        popOut = settings.popOut;
        pflMode = settings.currentVariant() == Variant.Pfl;

        // Overlay layout containing the selection pointer
        overlayLayout = new FrameLayout(ctx);
        overlayLayout.setLayoutParams( new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT) );
        addView(overlayLayout);

        // Create top token view
        topToken = new ImageView(ctx);
        topToken.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The pointer starts with 0 by 0 layout params, so getTokenSize and the pointer's width
        // stay 0 until those params change.
        topToken.setLayoutParams( new FrameLayout.LayoutParams(0,0, Gravity.TOP|Gravity.LEFT) );
        topToken.setImageResource(R.drawable.y_token);
        topToken.setVisibility(INVISIBLE);
        overlayLayout.addView(topToken);

        // "Grid" layout
        gridLayout = new FrameLayout(ctx);
        gridLayout.setLayoutParams( new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            0, Gravity.BOTTOM) );
        addView(gridLayout);

        // Columns layout
        ViewGroup.LayoutParams param_frame = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        columnsLayout = new LinearLayout(ctx);
        columnsLayout.setLayoutParams(param_frame);
        // The same padding is applied on all four sides, and getLineWidth reads it back from the
        // bottom edge.
        int pad_size = res.getDimensionPixelOffset(R.dimen.board_stack_padding);
        columnsLayout.setPadding(pad_size, pad_size, pad_size, pad_size);
        columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        gridLayout.addView(columnsLayout);

        // Create columns and their slots
        final int total_columns = boardConfig.columns;
        LinearLayout.LayoutParams col_params = new LinearLayout.LayoutParams(
            0, ViewGroup.LayoutParams.MATCH_PARENT, 1f );
        // Builds boardConfig.columns columns, each with boardConfig.slots slot views that stay
        // invisible until setColumnTokens fills them.
        for(int col = total_columns; (--col) >= 0; )
        {
            // The loop counts down, but every column is identical and addView appends, so child
            // index still equals column index from the left.
            int col_slots = boardConfig.slots;
            LinearLayout column = new LinearLayout(ctx);
            column.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams slot_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f );
            // Slots are added top first, so the last child is the bottom slot, and getTokenView
            // reverses the index to match.
            for( ; (--col_slots) >= 0; )
            {
                ImageView slot = new ImageView(ctx);
                slot.setLayoutParams(slot_params);
                slot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                slot.setVisibility(INVISIBLE);
                column.addView(slot);
            }

            column.setLayoutParams(col_params);
            columnsLayout.addView(column);
        }

        // Create Outcome View
        outcomeView = new OutcomeView(ctx);
        // The outcome view is added after columnsLayout, so it draws over the tokens.
        outcomeView.boardView = this;
        outcomeView.boardSize = boardConfig;
        outcomeView.setLayoutParams(param_frame);
        gridLayout.addView(outcomeView);
    }

    /**
     * Centres the pointer over a column using that column's laid-out position, so it gives useful
     * results only after layout. It returns the pointer's fraction across the overlay, as computed
     * by positionPointer.
     */
    public float alignPointerToColumn(int player, int column, boolean popout)
    {
        ViewGroup column_stack = getColumn(column);

        selectedColumn = -1; // Forget the previous selection
        popoutSelection = popout;
        int column_x = column_stack.getWidth() / 2;

        return positionPointer(player, columnsLayout, column_stack.getLeft() + column_x);
    }

    public float positionPointer(int player, View container, int left_x)
    {
        // A position given in another view's coordinates is converted into the overlay's, because
        // the pointer's margin is relative to the overlay.
        if( container != overlayLayout )
        {
            Point where = UiUtils.relativePosition(new Point(left_x, 0), container, overlayLayout);
            left_x = where.x;
        }

        int wrap_width = overlayLayout.getWidth();
        int token_center = topToken.getWidth() / 2;
        // Clamps the centre so the token stays inside the overlay. With width 700 and token width
        // 100, a left_x of 20 becomes 50 and 690 becomes 650, and the returned ratio for 50 is
        // about 0.07.
        int next_left = Math.max(token_center, Math.min(left_x, wrap_width - token_center));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)topToken.getLayoutParams();
        params.leftMargin = next_left - token_center;
        topToken.setLayoutParams(params);

        // Display pointer when in a column
        if( player >= 0 )
        {
            // popoutSelection here is the value last stored by alignPointerToColumn or
            // setSelection, not a parameter.
            topToken.setImageResource(popoutSelection
                ? arrowImages[player] : tokenImages[player]);
            topToken.setVisibility(VISIBLE);
        }
        else
        {
            topToken.setVisibility(INVISIBLE);
        }

        return (float)next_left / (float)wrap_width;
    }

    /**
     * Undoes the highlight on selectedColumn, then highlights the given column. A pop-out
     * selection swaps slot 0 to the remove image, and any other selection tints the column with
     * the player's colour. A negative column only clears.
     */
    public void setSelection(int player, int column, boolean popout)
    {
        // Remove previous selection highlight
        if (selectedColumn >= 0)
        {
            ViewGroup prev_column = getColumn(selectedColumn);
            if (popoutSelection)
            {
                // Through getTokenView, slot 0 is the bottom slot, so undoing the highlight gives
                // that slot the given player's token image.
                ImageView top_view = getTokenView(prev_column, 0);
                top_view.setImageResource(tokenImages[player]);
            }
            else
                Assets.setBackgroundCompat(prev_column, null);
        }

        if( column >= 0 )
        {
            ViewGroup column_stack = (ViewGroup) columnsLayout.getChildAt(column);
            if (popout)
            {
                ImageView top_view = getTokenView(column_stack, 0);
                top_view.setImageResource(removeImages[player]);
            }
            else
            {
                int bkg = PlayerSettings.playerColour(getResources(), player);
                column_stack.setBackgroundColor(bkg);
            }

            topToken.setImageResource(popout
                ? arrowImages[player] : tokenImages[player]);
        }

        // These are stored even when column is negative, so the next call knows what to undo.
        popoutSelection = popout;
        selectedColumn = column;
    }

    /**
     * Redraws one column from packed data. The first token_count slots from the bottom show a
     * token whose side comes from successive low bits of the mask, and the rest are hidden or
     * shown as empty ghosts.
     */
    public void setColumnTokens(int column, short data, boolean empty_ghosts)
    {
        ViewGroup col_stack = (ViewGroup)columnsLayout.getChildAt(column);
        int token_count = Column.getTokenCount(data);
        int token_mask = Column.getTokenMask(data);

        for(int at = 0, slots = boardConfig.slots; at < slots; at++)
        {
            ImageView at_token = getTokenView(col_stack, at);

            if (at < token_count)
            {
                // Example: a count of 2 with mask 0b10 gives slot 0 tokenImages[0] and slot 1
                // tokenImages[1], leaving the other slots empty.
                at_token.setImageResource(tokenImages[token_mask & 1]);
                at_token.setVisibility(VISIBLE);
                token_mask >>= 1;
            }
            else
            {
                if (empty_ghosts)
                {
                    at_token.setImageResource(R.drawable.n_token);
                    at_token.setVisibility(VISIBLE);
                }
                else
                {
                    at_token.setVisibility(INVISIBLE);
                }
            }
        }
    }

    public ViewGroup getColumn(int index)
    {
        return (ViewGroup)columnsLayout.getChildAt(index);
    }

    /**
     * Index 0 is the bottom slot: with 6 slots, index 0 maps to child 5 and index 5 to child 0. An
     * index of slots or more gives a negative child index, for which getChildAt returns null.
     */
    public ImageView getTokenView(ViewGroup column, int index)
    {
        int real_index = boardConfig.slots - index - 1;
        return (ImageView)column.getChildAt(real_index);
    }

    public void setOutcomeData(OutcomeData data)
    {
        outcomeView.setOutcomeData(data);
    }

    public Rect getSlotRect(int column, int slot, View container)
    {
        ViewGroup col = (ViewGroup)columnsLayout.getChildAt(column);

        View token = getTokenView(col, slot);
        // This catches a slot index outside the column, for which getTokenView yields null.
        if( token == null ) return null;

        // Maps the token's top-left corner into container coordinates and spans the token's
        // current size.
        Point bot_l = UiUtils.relativePosition( new Point(0, 0), token, container);
        int left = bot_l.x;
        int top = bot_l.y;
        return new Rect(left, top, left + token.getWidth(), top + token.getHeight());
    }

    public int getLineWidth()
    {
        return columnsLayout.getPaddingBottom();
    }

    public int getTokenSize()
    {
        return topToken.getLayoutParams().height;
    }

    public Rect getPointerRect()
    {
        Rect out = new Rect(0, 0, getWidth(), getHeight());
        if( pflMode )
        {
            // In Pfl mode the rect loses one pointer width from both its left and right edges.
            out.inset(topToken.getWidth(), 0);
        }
        return out;
    }

    public ImageView getTopTokenView()
    {
        return topToken;
    }
    public boolean getPopoutSelection()
    {
        return popoutSelection;
    }
    public int getSelectedColumnIndex()
    {
        return selectedColumn;
    }
}
