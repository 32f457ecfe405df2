/*
 * Puts a single Browser in as the whole content view when the activity is created. It keeps that
 * Browser's shared menu flag in step with the options panel, so code holding the Browser can tell
 * whether the options menu is open.
 */
package torsalor.core.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

/**
 * The launcher: shows a Browser and loads the page that the intent names, if any.
 */
public class BrowserActivity extends Activity {
	public Browser browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		browser = new Browser(this);
		setContentView(browser);
		// The intent's data goes through Browser.loadUrl, so it also becomes the page URL that
		// relative URLs resolve against; with no data nothing is loaded.
		if (getIntent().getData() != null) browser.loadUrl(getIntent().getData().toString());
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Only the options panel sets the flag; other panel features leave it as it is.
		if (featureId == Window.FEATURE_OPTIONS_PANEL) browser.menu.isOptionsMenuOpen = true;
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		// Cleared on close so the flag stays true only while the panel is shown.
		if (featureId == Window.FEATURE_OPTIONS_PANEL) browser.menu.isOptionsMenuOpen = false;
		super.onPanelClosed(featureId, menu);
	}
}
