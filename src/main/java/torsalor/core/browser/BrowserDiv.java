package torsalor.core.browser;

import android.content.Context;

import torsalor.core.widget.Div;

/**
 * A styled box holding a child Browser, which gets its own copy of each of the parent's
 * interfaces. The style's path is loaded into it, resolved against the parent's page, when it
 * differs from the path loaded last.
 */
public class BrowserDiv extends Div {
	public final Browser browser;
	private final Browser mParent;
	private String mPath = "";

	/**
	 * Holds a new child of parent; ViewStyle passes null as child.
	 */
	public BrowserDiv(Context context, Browser parent, Browser child) {
		super(context);
		mParent = parent;
		browser = new Browser(context, parent);
		addView(browser, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setStyle(String style) {
		super.setStyle(style);
		final String path = mStyle.path.trim();
		if (!path.equals("") && !path.equals(mPath)) {
			mPath = path;
			browser.loadUrl(mParent.urlListeners.getAbsoluteUrl(path));
		}
	}
}
