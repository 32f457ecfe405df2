/*
 * Passes a Gallery's selection callbacks to the page's event list, reading the gallery's ViewTag
 * for the name to send; onNothingSelected sends nothing.
 */
package torsalor.natives;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import torsalor.core.browser.Browser;

/**
 * Reports a gallery's selection to the page: onJavaItemSelected(name, position).
 */
public class GalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private final Browser mBrowser;
	private final Gallery mGallery;

	public GalleryOnItemSelectedListener(Browser browser, Gallery gallery) {
		mBrowser = browser;
		mGallery = gallery;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The tag is read at each selection, so the name sent is whatever ViewTag the gallery
		// holds then, and a gallery with no tag sends no event.
		final ViewTag tag = (ViewTag) mGallery.getTag();
		if (tag != null) {
			mBrowser.eventList.run("onJavaItemSelected", new String[] { tag.id, String.valueOf(position) });
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
