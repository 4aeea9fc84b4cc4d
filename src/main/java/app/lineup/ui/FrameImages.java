package app.lineup.ui;

import com.calnozo.lineup.R;

/** Styleable attributes of BoxLine: label at index 0, value at 1. */
public class FrameImages {
	public static final int[] frames = R.styleable.BoxLine;
}
