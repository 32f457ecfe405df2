package torsalor.fileSelector;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import torsalor.core.browser.Browser;
import torsalor.core.style.StyleSheet;
import torsalor.core.style.TorsalorDrawable;
import torsalor.natives.ViewStyle;

/**
 * A row of a file list: an icon, styled by the list's style, and a name.
 */
public class FileSelectorItem extends LinearLayout
{
	private final Browser mBrowser;
	private final ImageView mIcon;
	private final TextView mName;
	
	public FileSelectorItem(Browser browser, StyleSheet style)
	{
		super(browser.getContext());
		mBrowser = browser;
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mIcon = new ImageView(browser.getContext());
		ViewStyle.setImageViewStyle(browser, mIcon, style);
		addView(mIcon, style.getIconLayoutParams());
		mName = new TextView(browser.getContext());
		addView(mName);
	}
	
	/**
	 * Shows icon and name, the name styled by labelStyle; selected marks the row.
	 */
	public void set(Drawable icon, String name, StyleSheet labelStyle, boolean selected)
	{
		mIcon.setImageDrawable(icon);
		ViewStyle.setTextViewStyle(mBrowser, mName, labelStyle);
		mName.setLayoutParams(labelStyle.getLabelLayoutParams());
		mName.setText(name);
		setSelected(selected);
	}
	
	/**
	 * Whether name ends with "." and one of extensions, ignoring case.
	 */
	public static boolean isWithExtension(String[] extensions, String name)
	{
		if ((extensions == null) || (name == null)) return false;
		String lowerName = name.toLowerCase();
		for (int i = 0; i < extensions.length; i++)
		{
			String extension = extensions[i].trim().toLowerCase();
			if (!extension.equals("") && lowerName.endsWith("." + extension)) return true;
		}
		return false;
	}
	
	/**
	 * The icon that icons (extension to icon URL) gives for url's extension, or fallback.
	 */
	public static Drawable getFileIcon(Browser browser, HashMap<String, String> icons, Drawable fallback, String url)
	{
		int pos = url.lastIndexOf('.');
		if ((icons == null) || (pos < 0) || (pos < url.lastIndexOf('/'))) return fallback;
		String icon = icons.get(url.substring(pos + 1).toLowerCase());
		return (icon == null) ? fallback : TorsalorDrawable.getDrawable(browser, icon, fallback);
	}
}
