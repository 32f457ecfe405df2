package torsalor.core.browser;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import torsalor.core.R;
import torsalor.core.browser.clazz.JavascriptInterface;
import torsalor.core.style.TorsalorDrawable;
import torsalor.fileSelector.TorsalorFolderSelector;
import torsalor.natives.TorsalorJavaView;
import torsalor.network.TorsalorWiFi;
import torsalor.xml.TorsalorXML;

/**
 * The WebView that pages run in. It registers the JavaScript interfaces, each under
 * application.resources.prefix + its name, and gives them the services below.
 */
public class Browser extends WebView {

	public static class AppResources {
		/** Put before every interface name. */
		public final String prefix;
		AppResources(Context context) {
			prefix = context.getString(R.string.interface_prefix);
		}
	}

	public static class AppInfo {
		public final AppResources resources;
		public final Drawable icon;
		public final String label;
		public final float screenDensity;
		AppInfo(Context context) {
			resources = new AppResources(context);
			icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
			label = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
			screenDensity = context.getResources().getDisplayMetrics().density;
		}
	}

	/**
	 * A progress dialog that any thread may show and hide.
	 */
	public class BrowserProgressDialog {
		private ProgressDialog mDialog = null;
		public void show(final String message) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mDialog == null) mDialog = new ProgressDialog(getContext());
					mDialog.setMessage(message);
					mDialog.show();
				}
			});
		}
		public void hide() {
			runOnUiThread(new Runnable() {
				public void run() {
					if (mDialog != null) mDialog.dismiss();
				}
			});
		}
	}

	/**
	 * The names of the events that the interfaces raise. run calls the page's function of that
	 * name, when the page defines one, with the arguments as JavaScript strings; arguments are
	 * put between double quotes as they are, so callers escape them.
	 */
	public class EventList extends HashSet<String> {
		private static final long serialVersionUID = 1L;
		public void run(String name) {
			run(name, new String[0]);
		}
		public void run(String name, String[] args) {
			String call = "";
			for (int i = 0; i < args.length; i++) {
				if (i > 0) call += ",";
				call += "\"" + args[i] + "\"";
			}
			final String url = "javascript:if(typeof " + name + "=='function'){" + name + "(" + call + ");}";
			runOnUiThread(new Runnable() {
				public void run() {
					loadUrl(url);
				}
			});
		}
	}

	public class UrlListeners {
		/**
		 * url resolved against the page's URL. An absolute URL, a colour, or any URL when no page
		 * is loaded comes back unchanged.
		 */
		public String getAbsoluteUrl(String url) {
			if (url == null || Uri.parse(url).getScheme() != null || TorsalorDrawable.getHexColor(url) != null || mPageUrl == null) return url;
			try {
				return new URL(new URL(mPageUrl), url).toString().replaceFirst("^file:/(?!/)", "file:///");
			} catch (Exception e) {
				return url;
			}
		}
	}

	public static class Menu {
		/** Kept by the activity while its options menu is open. */
		public boolean isOptionsMenuOpen = false;
	}

	public final AppInfo application;
	public final BrowserProgressDialog progressDialog = new BrowserProgressDialog();
	public final EventList eventList = new EventList();
	public final UrlListeners urlListeners = new UrlListeners();
	public final Menu menu;
	private final ArrayList<JavascriptInterface> mInterfaces = new ArrayList<JavascriptInterface>();
	private String mPageUrl = null;

	public Browser(Context context) {
		super(context);
		application = new AppInfo(context);
		menu = new Menu();
		getSettings().setJavaScriptEnabled(true);
		addInterface(new TorsalorXML(this));
		addInterface(new TorsalorFolderSelector(this));
		addInterface(new TorsalorWiFi(this));
		addInterface(new TorsalorDrawable(this));
		addInterface(new TorsalorJavaView(this));
	}

	/**
	 * A child Browser: each of the parent's interfaces hands it one through getNewInterface.
	 */
	public Browser(Context context, Browser parent) {
		super(context);
		application = parent.application;
		menu = parent.menu;
		getSettings().setJavaScriptEnabled(true);
		for (int i = 0; i < parent.mInterfaces.size(); i++) {
			addInterface(parent.mInterfaces.get(i).getNewInterface(this));
		}
	}

	private void addInterface(JavascriptInterface i) {
		mInterfaces.add(i);
		addJavascriptInterface(i, i.getInterfaceName());
	}

	/**
	 * Remembers the page's URL, which relative URLs are resolved against; javascript: calls leave
	 * it.
	 */
	@Override
	public void loadUrl(String url) {
		if (!url.startsWith("javascript:")) mPageUrl = url;
		super.loadUrl(url);
	}

	private void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	public void exception(String source, String message) {
		Log.e(source, String.valueOf(message));
	}

	public void exception(String source, Exception e) {
		Log.e(source, String.valueOf(e.getLocalizedMessage()), e);
	}
}
