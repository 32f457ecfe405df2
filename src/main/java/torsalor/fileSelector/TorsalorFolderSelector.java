package torsalor.fileSelector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import torsalor.core.browser.Browser;
import torsalor.core.browser.clazz.JavascriptInterface;
import torsalor.core.lang.TorsalorLanguage;
import torsalor.core.style.TorsalorDrawable;
import torsalor.core.style.StyleSheet;
import torsalor.core.utilities.Json;
import torsalor.core.utilities.Utilities;
import torsalor.core.widget.DivDialog;
import torsalor.dialog.SingleLinePromptDialog;
import torsalor.natives.ViewStyle;

public class TorsalorFolderSelector implements JavascriptInterface
{	
	public static final String INTERFACE_NAME = "FolderSelector";
	@Override
	public String getInterfaceName() {return mBrowser.application.resources.prefix + INTERFACE_NAME;}
	@Override
	public JavascriptInterface getInheritInterface(Browser browser) {return this;}
	@Override
	public JavascriptInterface getNewInterface(Browser browser) {return new TorsalorFolderSelector(browser);}
	
	/**
	 * The caller's style string is appended after this default when the dialog is built.
	 */
	private final String DIALOG_STYLE = "border-width:0;vertical-spacing:1;horizontal-line:#444444;icon-width:48;icon-height:48;icon-padding:4;label-padding:4;white-space:normal;color:#FFFFFF;text-align:left;font-size:12px;background-color:black;";
	private static final String ITEM_STYLE = "icon-width:32;icon-height:32;text-align:left;background-color:#000000;color:white;label-width:fillparent;label-height:wrapcontent;label-weight:1;label-padding:4;white-space:normal;font-size:16;font-weight:bold;";
	
	public static final String EVENT_ONFOLDERSELECTED = "onFolderSelected";
	
	protected final Context mContext;
	protected final Browser mBrowser;
	protected String getRoot(){return Environment.getExternalStorageDirectory().getAbsolutePath();}
	protected String getStart(){return Environment.getExternalStorageDirectory().getAbsolutePath();}
	protected boolean isValidPath(String path){return true;}
	protected boolean isHiddenPath(String path){return false;}
	/**
	 * Registers onFolderSelected with the browser so the default OK action in start can fire it.
	 */
	public TorsalorFolderSelector(Browser browser)
	{
		mBrowser = browser;
		mContext = browser.getContext();
		mBrowser.eventList.add(EVENT_ONFOLDERSELECTED);
	}
	
	/**
	 * Set to false before the UI-thread runnable in start is posted and set to true when that
	 * runnable finishes, so the calling thread can wait on it.
	 */
	private volatile boolean syncTag = false;
	private String[] mExtensions = null;
	/**
	 * With no extensions set, every file is rejected, so the list shows folders only.
	 */
	public boolean isValidFile(String path){return mExtensions == null ? false : FileSelectorItem.isWithExtension(mExtensions, path);}
	
	public String mFileIcon = "";
	public String mFolderIcon = "";
	public HashMap<String, String> mIcons = null;
	
	public String mCurrentPath = null;
	
	public static class FolderAdapter extends BaseAdapter
	{
		public final Browser mBrowser;
		private final TorsalorFolderSelector mSelector;
		public final Drawable folderIcon;
		private final Drawable fileIcon;
		public final ArrayList<File> fileList = new ArrayList<File>();
		
		public FolderAdapter(Browser browser, TorsalorFolderSelector selector)
		{
			mBrowser = browser;
			mSelector = selector;
			folderIcon = TorsalorDrawable.getDrawable(mBrowser, mSelector.mFolderIcon, null);
			fileIcon = TorsalorDrawable.getDrawable(mBrowser, mSelector.mFileIcon, null);
		}
		
		public void load(String url)
		{
			fileList.clear();
			if (url.startsWith("file:///android_asset/")) return;
			File file = new File(Uri.parse(url).getSchemeSpecificPart());
			if (!file.exists()) return;
			if (!file.isDirectory()) return;
			if (!file.canRead()) return;
			String path = file.getAbsolutePath();
			String[] list = file.list();
			Arrays.sort(list, Collator.getInstance(Locale.CHINA));
			for (int i = 0; i < list.length; i++)
			{
				file = new File(path + "/" + list[i]);
				if (file.isDirectory()) fileList.add(file);
			}
			for (int i = 0; i < list.length; i++)
			{
				file = new File(path + "/" + list[i]);
				if (file.isFile() && mSelector.isValidFile(list[i])) fileList.add(file);
			}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are reused, and each one is styled with the dialog's style sheet, reached
			// through the selector's mSelector field.
			if (convertView == null) convertView = new FileSelectorItem(mBrowser, mSelector.mSelector.styleSheet);
			
			File file = fileList.get(position);
			Drawable iconDrawable;
			if (file.isDirectory())
			{
				iconDrawable = folderIcon;
			}
			else
			{
				String url = "file://" + file.getAbsolutePath();
				// Folders always get the shared folder icon; files get an icon looked up by URL in
				// mIcons, with fileIcon as the fallback.
				iconDrawable = FileSelectorItem.getFileIcon(mBrowser, mSelector.mIcons, fileIcon, url);
			}
			
			StyleSheet labelStyle = new StyleSheet(mBrowser.getContext()).parseStyle(ITEM_STYLE);
			((FileSelectorItem)convertView).set(iconDrawable, file.getName(), labelStyle, false);
	        return convertView;
		}
		@Override
		public int getCount() {return fileList.size();}
		/**
		 * Returns the position rather than the File; code that needs the File reads fileList
		 * directly, as the click listener does.
		 */
		@Override
		public Object getItem(int position) {return position;}
		@Override
		public long getItemId(int position) {return position;}
		
		/**
		 * Recycles the bitmaps behind the two icons. The ".." row shows the same folder drawable,
		 * so nothing drawn with these icons can be shown again afterward.
		 */
		public void destroy()
		{
			if ((folderIcon != null) && (folderIcon instanceof BitmapDrawable))
			{
				Bitmap bitmap = ((BitmapDrawable)folderIcon).getBitmap();
				if ((bitmap != null) && !bitmap.isRecycled()) bitmap.recycle();
			}
			if ((fileIcon != null) && (fileIcon instanceof BitmapDrawable))
			{
				Bitmap bitmap = ((BitmapDrawable)fileIcon).getBitmap();
				if ((bitmap != null) && !bitmap.isRecycled()) bitmap.recycle();
			}
		}
	}
    public FolderSelector mSelector = null;
    public class FolderSelector extends DivDialog
    {
    	public final ListView listView;
    	public final FolderAdapter adapter;
    	private TextView title;
    	public LinearLayout parentLayout;
    	/**
    	 * Builds a vertical layout from top to bottom: a title, a ".." row to go up, the file
    	 * list, and a row of Cancel, New folder and OK buttons. selectedRunnable runs when OK is
    	 * pressed.
    	 */
    	public FolderSelector(final Browser parentBrowser, String style, final Runnable selectedRunnable)
    	{
    		super(parentBrowser, "FolderListSelector", DIALOG_STYLE + style);
    		
    		listView = new ListView(mContext);
    		listView.setBackgroundColor(Color.BLACK);
    		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					File file = adapter.fileList.get(position);
					if (file == null) return;
			        String fileUrl = "file://" + file.getAbsolutePath();
			        // Only folders react to a tap; tapping a file does nothing, because the result
			        // of this dialog is a folder.
			        if (file.isDirectory())
			        {
			        	load(fileUrl); // Enter folder
			        }
				}
			});
			// Weight 1 lets the list take the height left over between the title and the button
			// row.
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			Drawable divider = TorsalorDrawable.getDrawable(parentBrowser, styleSheet.horizontal_line);
			if (divider != null)
			{
				listView.setDivider(divider);
			    listView.setDividerHeight(styleSheet.getVerticalSpacing());
			}
			adapter = new FolderAdapter(mBrowser, TorsalorFolderSelector.this);
			listView.setAdapter(adapter);
			
			title = new TextView(mContext);
			ViewStyle.setTextViewStyle(parentBrowser, title, styleSheet);
			title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.TRANSPARENT);
			layout.addView(title);
			
			parentLayout = new LinearLayout(mContext);
			parentLayout.setBackgroundColor(Color.BLACK);
			parentLayout.setOrientation(LinearLayout.HORIZONTAL);
			parentLayout.setGravity(Gravity.CENTER_VERTICAL);
			ImageView parentIcon = new ImageView(mContext);
			ViewStyle.setImageViewStyle(mBrowser, parentIcon, styleSheet);
			parentIcon.setLayoutParams(styleSheet.getIconLayoutParams());
			parentIcon.setImageDrawable(adapter.folderIcon);
			parentLayout.addView(parentIcon);
			TextView parentName = new TextView(mContext);
			StyleSheet labelStyle = new StyleSheet(mContext).parseStyle(ITEM_STYLE);
			ViewStyle.setTextViewStyle(mBrowser, parentName, labelStyle);
			parentName.setLayoutParams(labelStyle.getLabelLayoutParams());
			parentName.setText("..");
			parentLayout.addView(parentName);
			parentLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					File file = new File(Uri.parse(mCurrentPath).getSchemeSpecificPart());
					final String parentPath = "file://" + file.getParentFile().getAbsolutePath();
					load(parentPath);
				}
			});
			// Hidden until load finds that the current folder has a valid parent below the root.
			parentLayout.setVisibility(View.GONE);
			layout.addView(parentLayout);
			
			layout.addView(listView);
			
			Button newFolder = new Button(mContext);
			newFolder.setText(TorsalorLanguage.ACTION_NEWFOLDER);
			newFolder.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String message = TorsalorLanguage.MESSAGE_NEW_FOLDER_NAME;
					new SingleLinePromptDialog(mContext, mBrowser.application.icon, mBrowser.application.label, message, "", new SingleLinePromptDialog.SingleLinePromptDialogCallback()
					{
						@Override
						public void run(String input)
						{
							if ((input == null) || input.trim().equals("")) return;
							// mkdirs also creates intermediate folders, so "a/b" makes two levels,
							// kept inside the current folder. The name is taken as it is, not as a
							// URI. Only the adapter is reloaded, so the current path and title stay
							// the same.
							final File folder = new File(Uri.parse(mCurrentPath).getSchemeSpecificPart());
							final File file = new File(folder, input);
							// For example, the input "../x" resolves to a sibling of the current
							// folder, fails the canonical prefix check and is reported as an
							// invalid path.
							if (!isInsideRoot(Uri.fromFile(file).toString(), folder.getPath())) {mBrowser.exception(getInterfaceName(), "Invalid path.");return;}
							file.mkdirs();
							mSelector.adapter.load(mCurrentPath);
							mSelector.adapter.notifyDataSetChanged();
						}
					});
				}
			});
			
			Button buttonConfirm = new Button(mContext);
			buttonConfirm.setText(mContext.getResources().getString(android.R.string.ok));
			buttonConfirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// After this runs, getSelection returns the folder that was showing. dismiss
					// here is the dialog's own method, so the outer mSelector field is not
					// cleared, and isStarted relies on isShowing instead.
					if (selectedRunnable != null) selectedRunnable.run();
					dismiss();
				}
			});
			
			Button buttonCancel = new Button(mContext);
			buttonCancel.setText(mContext.getResources().getString(android.R.string.cancel));
			buttonCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {dismiss();}
			});
			
			LinearLayout buttonLayout = new LinearLayout(mContext);
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
			buttonLayout.setBackgroundColor(Color.TRANSPARENT);
			// The button row is 40 density-independent pixels tall: at a density of 2.0 that is 80
			// pixels.
			int buttonHeight = (int)(mBrowser.application.screenDensity*40);
			buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, buttonHeight));
			buttonLayout.addView(buttonCancel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			buttonLayout.addView(newFolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			buttonLayout.addView(buttonConfirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			layout.addView(buttonLayout);
	        addChild(layout);
    	}
    	
    	/**
    	 * Refreshes the list and the title on the UI thread without reading the folder again. Use
    	 * load to rescan.
    	 */
    	public void reload()
    	{
    		((Activity)mBrowser.getContext()).runOnUiThread(new Runnable()
		    {
				@Override
				public void run()
				{
					adapter.notifyDataSetChanged();
		    		setTitle();
				}
		    });
    	}
    	
    	public void setTitle() {title.setText(mCurrentPath);}
    	
    	@Override
    	public boolean onKeyDown(int keyCode, KeyEvent event)
    	{
    		// Back first closes an open options menu. Otherwise it dismisses the dialog only when
    		// the window_cancelable style is "true". Search is consumed.
    		if (keyCode == KeyEvent.KEYCODE_BACK)
    		{
				if (mBrowser.menu.isOptionsMenuOpen) {((Activity)mContext).closeOptionsMenu();return true;}
    			if (styleSheet.window_cancelable.equalsIgnoreCase("true")) dismiss();
    		}
    		else if (keyCode == KeyEvent.KEYCODE_MENU) {((Activity)mContext).openOptionsMenu();}
    		else if (keyCode == KeyEvent.KEYCODE_SEARCH) {return true;}
    		return false;
    	}
    }
    
    /**
     * Each overload falls through to the four-argument start. The path defaults to mCurrentPath,
     * which is null before the first load, so load then uses getStart.
     */
    public void start() {start("");}
    public void start(String style)
	{
		start(mCurrentPath, style);
	}
    public void start(String path, String style)
	{
		start(path, style, new Runnable()
		{
			@Override
			public void run() {mBrowser.eventList.run(EVENT_ONFOLDERSELECTED);}
		});
	}
    /**
     * Closes any open dialog, then creates, shows and loads a new one on the UI thread. The
     * calling thread polls syncTag every 100 ms until that runnable ends, so this must be called
     * from a thread other than the UI thread. syncTag is set even when creation throws, so the
     * wait always ends.
     */
    public void start(final String path, final String style, final Runnable selectedRunnable)
	{
		dismiss();
		
		syncTag = false;
		((Activity)mContext).runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					mSelector = new FolderSelector(mBrowser, style, selectedRunnable);
					mSelector.start();
					// load posts another runnable, so the listing appears after this one returns.
					load(path);
				}
				catch (Exception exception) {mBrowser.exception(getInterfaceName(), exception);}
				syncTag = true;
			}
		});
		// Block until the dialog has been created on the UI thread
		while (!syncTag)
		{
			try {Thread.sleep(100);}
			catch (Exception e){}
		}
	}
    /**
     * Dismisses the dialog and clears the reference, so the style accessors and isStarted see no
     * dialog.
     */
    public void dismiss() {if (mSelector != null) {mSelector.dismiss();mSelector = null;}}
    public void setStyle(String style) {if (mSelector != null) mSelector.setStyle(style);}
    public String getStyle(String name) {return (mSelector != null) ? mSelector.getStyle(name) : "";}
    public boolean isStarted() {return (mSelector != null) && mSelector.isShowing();}
    
    public String getSelection() {return mCurrentPath;}
    public void load(final String spath)
    {
    	final String root = getRoot();
    	final String path = ((spath == null) || spath.trim().equals("")) ? ("file://" + getStart()) : spath;
    	if (path.startsWith("file://" + root) && isInsideRoot(path, root) && isValidPath(path))
    	{
    		if (mSelector != null)
			{
				((Activity)mContext).runOnUiThread(new Runnable()
				{
					public void run()
					{
						File file = new File(Uri.parse(path).getSchemeSpecificPart());
			    		if ((file == null) || !file.isDirectory() || !file.canRead()) return;
			    		
			    		String aPath = file.getAbsolutePath();
			    		
			    		mCurrentPath = "file://" + aPath;
			    		mSelector.adapter.load("file://" + aPath);
			    		mSelector.adapter.notifyDataSetChanged();
						mSelector.setTitle();
						// The ".." row is hidden at the root itself and when the parent fails
						// isValidPath, so the user cannot go up past either.
						if (aPath.equals(root)||(!isValidPath("file://" + file.getParent())))
						{
							mSelector.parentLayout.setVisibility(View.GONE);
						}
						else
						{
							mSelector.parentLayout.setVisibility(View.VISIBLE);
						}
						if (isHiddenPath(aPath))
						{
							mSelector.title.setVisibility(View.GONE);
						}
						else
						{
							mSelector.title.setVisibility(View.VISIBLE);
						}
					}
				});
			}
    	}
    	else {mBrowser.exception(getInterfaceName(), "Invalid path.");}
    }
    private static boolean isInsideRoot(String path, String root)
    {
    	try
    	{
    		String target = new File(Uri.parse(path).getSchemeSpecificPart()).getCanonicalPath();
    		String base = new File(root).getCanonicalPath();
    		if (target.equals(base)) return true;
    		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    	}
    	catch (IOException e) {return false;}
    }
	
    public void setExtensions(String extensions)
    {
    	// A blank value clears the filter. "TXT,pdf" becomes ["txt","pdf"].
    	mExtensions = ((extensions == null) || (extensions.trim().equals("")) ? null : extensions.trim().toLowerCase().split(","));
    }
    public String getExtensions() {return Json.toJson(mExtensions);}
	
    /**
     * Takes effect for dialogs created after the call, because FolderAdapter loads the icons in
     * its constructor. data is turned into the per-extension icon map.
     */
    public void setFileIcons(String fileIcon, String folderIcon, String data)
    {
    	mFileIcon = fileIcon;
    	mFolderIcon = folderIcon;
    	mIcons = Utilities.string2map(data);
    }
	public String getFileIcons()
	{
		// Returns a JSON object of the form {"folder":..., "file":..., "extension":...}, where
		// "extension" holds mIcons serialized by Json.
		String rtn = "\"folder\":\"" + mFolderIcon + "\"";
		rtn += ",\"file\":\"" + mFileIcon + "\"";
		rtn += ",\"extension\":" + Json.toJson(mIcons);
		return "{" + rtn + "}";
	}
	public void setFolderIcon(String path) {mFolderIcon = path;}
	public String getFolderIcon() {return mFolderIcon;}
}
