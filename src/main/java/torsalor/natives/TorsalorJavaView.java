package torsalor.natives;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.HashMap;

import torsalor.core.browser.Browser;
import torsalor.core.browser.clazz.JavascriptInterface;

/**
 * The pages' native views: create builds a view with ViewStyle and puts it into the view named
 * parent, or on top of the page; setStyle styles it again. Each view name has its own view id.
 */
public class TorsalorJavaView implements JavascriptInterface {

	public static final String INTERFACE_NAME = "JavaView";

	@Override
	public String getInterfaceName() {
		return mBrowser.application.resources.prefix + INTERFACE_NAME;
	}

	@Override
	public JavascriptInterface getInheritInterface(Browser childBrowser) {
		return this;
	}

	@Override
	public JavascriptInterface getNewInterface(Browser childBrowser) {
		return new TorsalorJavaView(childBrowser);
	}

	/**
	 * The items of a ListView, GridView, Gallery or Spinner: the views put into it.
	 */
	private static class ViewAdapter extends BaseAdapter {
		private final ArrayList<View> mViews = new ArrayList<View>();
		public int getCount() {return mViews.size();}
		public Object getItem(int position) {return mViews.get(position);}
		public long getItemId(int position) {return position;}
		/**
		 * A view is in one parent at a time: a Spinner's popup takes the shown item from the
		 * Spinner, and the Spinner takes it back. A Gallery needs its own layout params.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = mViews.get(position);
			if (view.getParent() != null && view.getParent() != parent) {
				final ViewGroup from = (ViewGroup) view.getParent();
				from.removeViewInLayout(view);
				from.requestLayout();
			}
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			if (parent instanceof Gallery && params != null && !(params instanceof Gallery.LayoutParams)) view.setLayoutParams(new Gallery.LayoutParams(params));
			return view;
		}
	}

	private final Browser mBrowser;
	private final HashMap<String, Integer> mIds = new HashMap<String, Integer>();
	private final HashMap<String, ViewTag> mViews = new HashMap<String, ViewTag>();
	private volatile boolean syncTag = false;
	private boolean mResult = false;

	public TorsalorJavaView(Browser browser) {
		mBrowser = browser;
	}

	/**
	 * The same id for the same name, a new one for a new name.
	 */
	public int getViewUniqueId(String name) {
		Integer id = mIds.get(name);
		if (id == null) {
			id = View.generateViewId();
			mIds.put(name, id);
		}
		return id;
	}

	/**
	 * Builds the view and puts it into the view named parent, which must hold children, or, with
	 * a blank parent, on top of the page. False, with a report, when nothing was put.
	 */
	public boolean create(final String name, final String parent, final String type, final String style) {
		return runAndWait(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				final boolean onPage = (parent == null) || parent.trim().equals("");
				final ViewTag parentTag = onPage ? null : mViews.get(parent);
				if (!onPage && (parentTag == null || !parentTag.canHaveChild)) {
					mBrowser.exception(getInterfaceName(), "No parent view that can hold children: " + parent);
					return;
				}
				final ViewTag tag = ViewStyle.create(mBrowser, name, getViewUniqueId(name), type, style, TorsalorJavaView.this);
				if (tag == null) {
					mBrowser.exception(getInterfaceName(), "Could not create view " + name + " of type " + type);
					return;
				}
				final ViewGroup group = onPage ? (ViewGroup) ((Activity) mBrowser.getContext()).findViewById(android.R.id.content) : (ViewGroup) parentTag.view;
				if (group instanceof AdapterView) {
					final AdapterView<Adapter> adapterView = (AdapterView<Adapter>) group;
					if (!(adapterView.getAdapter() instanceof ViewAdapter)) adapterView.setAdapter(new ViewAdapter());
					((ViewAdapter) adapterView.getAdapter()).mViews.add(tag.view);
					((ViewAdapter) adapterView.getAdapter()).notifyDataSetChanged();
				} else {
					group.addView(tag.view);
				}
				mViews.put(name, tag);
				mResult = true;
			}
		});
	}

	/**
	 * Styles the named view again. False for an unknown name.
	 */
	public boolean setStyle(final String name, final String style) {
		return runAndWait(new Runnable() {
			public void run() {
				final ViewTag tag = mViews.get(name);
				if (tag == null) {
					mBrowser.exception(getInterfaceName(), "Unknown view: " + name);
					return;
				}
				ViewStyle.setStyle(mBrowser, tag, style, TorsalorJavaView.this);
				mResult = true;
			}
		});
	}

	/**
	 * Runs job on the UI thread and gives its result. Called from the UI thread, runOnUiThread
	 * runs it at once; from another thread, the caller polls every 100 ms until it has run.
	 */
	private boolean runAndWait(final Runnable job) {
		syncTag = false;
		mResult = false;
		((Activity) mBrowser.getContext()).runOnUiThread(new Runnable() {
			public void run() {
				try {
					job.run();
				} catch (Exception e) {
					mBrowser.exception(getInterfaceName(), e);
				}
				syncTag = true;
			}
		});
		while (!syncTag) {
			try {Thread.sleep(100);}
			catch (Exception e) {}
		}
		return mResult;
	}
}
