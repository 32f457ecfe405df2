/*
 * Wraps a horizontal ProgressBar in a Div and, each time the style is set, updates the bar's
 * drawable and value after the base styling.
 */
package torsalor.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import torsalor.core.style.TorsalorDrawable;
import torsalor.core.utilities.Utilities;

/**
 * A styled box holding a horizontal progress bar: progress ("45%", held to 0..100) and
 * progress-color.
 */
public class ProgressDiv extends Div {
	private final ProgressBar mProgressBar;

	public ProgressDiv(Context context) {
		super(context);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// A fixed max of 100 lets the progress value act as a percent.
		mProgressBar.setMax(100);
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setStyle(String style) {
		super.setStyle(style);
		Drawable drawable = TorsalorDrawable.getDrawable(getContext(), null, mStyle.progress_color, null);
		// When getDrawable returns null, the current progress drawable stays.
		if (drawable != null) mProgressBar.setProgressDrawable(drawable);
		// "45%" loses its sign and gives 45, while text that is not an integer, such as "45.5%",
		// gives 0.
		int progress = Utilities.getInt(mStyle.progress.replace("%", ""), 0);
		// Clamping turns 150 into 100 and -5 into 0.
		mProgressBar.setProgress(Math.max(0, Math.min(100, progress)));
	}
}
