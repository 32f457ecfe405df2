/*
 * Adds a full-size TextView to a Div and, after the base styling, refreshes its text and look from
 * the merged style each time setStyle runs.
 */
package torsalor.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import torsalor.core.utilities.Utilities;

/**
 * A styled box holding a text: label, color, font-size, font-weight, font-style and text-align.
 */
public class LabelDiv extends Div {
	private final TextView mLabel;

	public LabelDiv(Context context) {
		super(context);
		mLabel = new TextView(context);
		addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setStyle(String style) {
		super.setStyle(style);
		mLabel.setText(mStyle.label);
		// A px suffix is allowed, so "18px" gives 18; unreadable values fall back to 14, which
		// TextView treats as scaled pixels.
		mLabel.setTextSize(Utilities.getFloat(mStyle.font_size.toLowerCase().replace("px", ""), 14));
		// Color.parseColor throws IllegalArgumentException on a string it cannot read, so color
		// must be a form it accepts.
		mLabel.setTextColor(Color.parseColor(mStyle.color));
		mLabel.setTypeface(null, mStyle.getTypefaceStyle());
		mLabel.setGravity(mStyle.getTextGravity());
	}
}
