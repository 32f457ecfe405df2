package torsalor.core.widget;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import torsalor.core.browser.Browser;
import torsalor.core.style.StyleSheet;
import torsalor.core.style.TorsalorDrawable;

/**
 * A dialog without a title bar whose window is sized (width, height) and painted
 * (background-color) by its style.
 */
public class DivDialog extends Dialog {
	public final StyleSheet styleSheet;
	private final Browser mParentBrowser;
	private final FrameLayout mLayout;

	public DivDialog(Browser browser, String name, String style) {
		super(browser.getContext());
		mParentBrowser = browser;
		styleSheet = new StyleSheet(browser.getContext()).parseStyle(style);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mLayout = new FrameLayout(browser.getContext());
		setContentView(mLayout);
		// The window's title, which accessibility services read; no title bar shows.
		setTitle(name);
	}

	public void addChild(View child) {
		mLayout.addView(child);
	}

	/**
	 * Adds style to the dialog's style and applies it.
	 */
	public void setStyle(String style) {
		styleSheet.parseStyle(style);
		Drawable back = TorsalorDrawable.getDrawable(mParentBrowser, styleSheet.background_color, null);
		if (back != null) getWindow().setBackgroundDrawable(back);
		getWindow().setLayout(styleSheet.getWidth(), styleSheet.getHeight());
	}

	public String getStyle(String name) {
		return styleSheet.get(name);
	}

	public void start() {
		show();
		setStyle("");
	}
}
