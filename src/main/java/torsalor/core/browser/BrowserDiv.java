package torsalor.core.browser;

import android.content.Context;

import torsalor.core.widget.Div;

/**
 * A styled box holding a child Browser, which gets its own copy of each of the parent's
 * interfaces. The style's path is loaded into it, resolved against the parent's page.
 */
public class BrowserDiv extends Div {
	public final Browser browser;
	private final Browser mParent;

	/**
	 * child is the Browser to hold; null makes a new child of parent.
	 */
	public BrowserDiv(Context context, Browser parent, Browser child) {
		super(context);
		mParent = parent;
		browser = (child != null) ? child : new Browser(context, parent);
		addView(browser, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setStyle(String style) {
		super.setStyle(style);
		if (!mStyle.path.trim().equals("")) browser.loadUrl(mParent.urlListeners.getAbsoluteUrl(mStyle.path.trim()));
	}
}
