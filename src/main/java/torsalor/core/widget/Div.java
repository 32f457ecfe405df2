/*
 * A FrameLayout that keeps one StyleSheet for its whole life and reapplies visibility, background
 * and padding from it on each setStyle call. Subclasses call super.setStyle first, then read
 * mStyle for their own keys, which by then hold the merged values.
 */
package torsalor.core.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import torsalor.core.style.StyleSheet;
import torsalor.core.style.TorsalorDrawable;

/**
 * A styled box. Each setStyle adds to the style set before it.
 */
public class Div extends FrameLayout {
	protected final StyleSheet mStyle;

	public Div(Context context) {
		super(context);
		mStyle = new StyleSheet(context);
	}

	/**
	 * Applies visibility ("hidden"/"gone", "invisible"), background-color and padding.
	 */
	public void setStyle(String style) {
		mStyle.parseStyle(style);
		// hidden and gone both map to GONE, which also frees the layout space.
		if (mStyle.visibility.equalsIgnoreCase("hidden") || mStyle.visibility.equalsIgnoreCase("gone")) {
			setVisibility(View.GONE);
		} else {
			// Any value other than invisible shows the view, including the default visible.
			setVisibility(mStyle.visibility.equalsIgnoreCase("invisible") ? View.INVISIBLE : View.VISIBLE);
		}
		Drawable back = TorsalorDrawable.getDrawable(getContext(), null, mStyle.background_color, null);
		// When getDrawable returns null, the earlier background stays in place.
		if (back != null) setBackgroundDrawable(back);
		// setPadding takes left, top, right, bottom, unlike the top-first order of the style.
		setPadding(mStyle.getPaddingLeft(), mStyle.getPaddingTop(), mStyle.getPaddingRight(), mStyle.getPaddingBottom());
	}
}
