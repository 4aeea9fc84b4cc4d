/*
 * A clickable row that shows a label and a value: the constructor inflates R.layout.box_line into
 * itself, keeps its two TextViews and, when built from XML, fills both from the BoxLine label and
 * value attributes. setValue later replaces only the value text.
 */
package com.calnozo.lineup.conf.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnozo.lineup.R;

public class BoxLine extends FrameLayout
{
	public TextView label;
	public TextView value;

	public BoxLine(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
		// Inflating must come before the findViewById calls, since the TextViews exist only once
		// the layout is attached to this view.
		LayoutInflater.from(getContext()).inflate(R.layout.box_line, this);

		// Find views
		label = findViewById(R.id.label);
		value = findViewById(R.id.value);

		// Pre-populate label and value from the layout attributes
		if (null != attrs)
		{
			// attrs is null when the view is built from code.
			TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.BoxLine, 0, 0);
			CharSequence labText = a.getText(R.styleable.BoxLine_label);
			label.setText(labText);
			CharSequence valText = a.getText(R.styleable.BoxLine_value);
			value.setText(valText);
			a.recycle();
		}
	}

	public void setValue(CharSequence text)
	{
		value.setText(text);
	}

	public void setValue(int value_res)
	{
		// This takes a string resource id, not a number to display.
		value.setText(value_res);
	}

}
