/*
 * Robolectric test that builds BrowserActivity through its full lifecycle from a main intent
 * carrying a file URL. It then checks four things: the Browser is attached to a parent, it loaded
 * that URL, JavaScript is on, and each of five interfaces is registered under the "torsalor"
 * prefix as an instance of its class.
 */
package torsalor.core.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import torsalor.core.style.TorsalorDrawable;
import torsalor.fileSelector.TorsalorFolderSelector;
import torsalor.natives.TorsalorJavaView;
import torsalor.network.TorsalorWiFi;
import torsalor.xml.TorsalorXML;

/**
 * Starts the app as its launcher does and prints the JavaScript names its Browser registered.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	@Test
	public void startShowsBrowserWithTheFiveInterfaces() {
		Intent intent = new Intent(Intent.ACTION_MAIN, Uri.parse("file:///sdcard/index.html"));
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		Browser browser = activity.browser;
		assertTrue(browser.getParent() != null);
		assertEquals("file:///sdcard/index.html", shadowOf(browser).getLastLoadedUrl());
		assertTrue(browser.getSettings().getJavaScriptEnabled());
		// names and classes are parallel arrays: entry i of one pairs with entry i of the other,
		// so both must change together.
		String[] names = {TorsalorXML.INTERFACE_NAME, TorsalorFolderSelector.INTERFACE_NAME, TorsalorWiFi.INTERFACE_NAME, TorsalorDrawable.INTERFACE_NAME, TorsalorJavaView.INTERFACE_NAME};
		Class<?>[] classes = {TorsalorXML.class, TorsalorFolderSelector.class, TorsalorWiFi.class, TorsalorDrawable.class, TorsalorJavaView.class};
		for (int i = 0; i < names.length; i++) {
			// The prefix is written out here, so this passes only while the app's resources
			// prefix, which getInterfaceName puts before INTERFACE_NAME, is "torsalor".
			Object i0 = shadowOf(browser).getJavascriptInterface("torsalor" + names[i]);
			assertTrue(names[i], classes[i].isInstance(i0));
			System.out.println("JavaScript interface: torsalor" + names[i]);
		}
	}
}
