/*
 * Robolectric tests for the folder selector dialog. Each test sets up BrowserActivity, takes the
 * selector from the Browser's registered interfaces, and makes files and folders under the
 * external storage root. Helpers idle the main looper, walk the dialog's view tree to find the
 * title, the list and rows by their text, and simulate item taps and back-key presses. The tests
 * cover listing, moving between folders, making folders, OK and Cancel, back-key handling, styling
 * and rejected paths.
 */
package torsalor.fileSelector;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import torsalor.core.browser.Browser;
import torsalor.core.browser.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class TorsalorFolderSelectorTest {
	BrowserActivity act;
	Browser b;
	TorsalorFolderSelector fs;
	File root = Environment.getExternalStorageDirectory();
	String url = "file://" + root;

	@Before
	public void up() {
		act = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		b = act.browser;
		fs = (TorsalorFolderSelector) shadowOf(b).getJavascriptInterface("torsalorFolderSelector");
		root.mkdirs();
	}

	/**
	 * A trailing slash makes a folder, with any missing parents; any other name makes an empty
	 * file.
	 */
	void mk(String... names) throws Exception {
		for (String n : names) {
			if (n.endsWith("/")) new File(root, n).mkdirs(); else new File(root, n).createNewFile();
		}
	}

	/**
	 * Posted work runs only when the main looper is idled, so lookups and clicks idle first or
	 * after.
	 */
	static void idle() {shadowOf(Looper.getMainLooper()).idle();}

	static void walk(View v, List<View> l) {
		l.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), l);
	}

	static List<View> views(android.app.Dialog d) {
		idle();
		List<View> l = new ArrayList<>();
		walk(d.getWindow().getDecorView(), l);
		return l;
	}

	View text(String s) {
		for (View v : views(fs.mSelector)) if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return v;
		return null;
	}

	void click(String s) {
		text(s).performClick();
		idle();
	}

	String title() {
		// The first TextView in tree order is taken as the title, so this depends on the title
		// coming before the list rows.
		for (View v : views(fs.mSelector)) if (v instanceof TextView) return ((TextView) v).getText().toString();
		return null;
	}

	ListView list() {
		for (View v : views(fs.mSelector)) if (v instanceof ListView) return (ListView) v;
		return null;
	}

	String rows() {
		String s = "";
		ListView l = list();
		// Each visible row's second child is its name; names are joined with a leading comma, so
		// folders a and b give ",a,b" and an empty list gives "".
		for (int i = 0; i < l.getChildCount(); i++) s += "," + ((TextView) ((ViewGroup) l.getChildAt(i)).getChildAt(1)).getText();
		return s;
	}

	int icon(String name) {
		// The icon is the row's first child; the tests give icons as colours, so the drawable is a
		// ColorDrawable whose colour can be compared.
		return ((ColorDrawable) ((ImageView) ((ViewGroup) text(name).getParent()).getChildAt(0)).getDrawable()).getColor();
	}

	void tap(String name) {
		ListView l = list();
		View row = (View) text(name).getParent();
		// The row's index among the list's children is passed as both position and id.
		int p = l.indexOfChild(row);
		l.performItemClick(row, p, p);
		idle();
	}

	/**
	 * The ".." row goes to the parent folder; at the root it is present but GONE.
	 */
	View parentRow() {return (View) text("..").getParent();}

	void back() {
		// A full down and up pair is sent, as a real key press would be.
		fs.mSelector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		fs.mSelector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	int invalid() {
		int n = 0;
		// Counts the "Invalid path." messages logged under the selector's tag.
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("torsalorFolderSelector")) if (i.msg.equals("Invalid path.")) n++;
		return n;
	}

	@Test
	public void startListsFoldersThenChosenFilesWithTheirIcons() throws Exception {
		// "w." has a dot but no extension, and y.JPG tests case-insensitive matching.
		mk("b/", "a/", "z.txt", "y.JPG", "x.png", "w.");
		// With no extensions set, only folders are listed, a before b although b was made first; a
		// blank path starts at the root.
		fs.start(" ", "");
		assertEquals(url, title());
		assertEquals(",a,b", rows());
		assertEquals(View.GONE, parentRow().getVisibility());
		// The empty entry between the commas is skipped. The icon arguments set, in order, the
		// default file icon, the folder icon and a per-extension map, so a is blue, y.JPG red and
		// z.txt green.
		fs.setExtensions("txt,,JPG");
		fs.setFileIcons("#00FF00", "#0000FF", "JPG:#FF0000");
		fs.start("");
		// Folders come before files, and each group is sorted by name.
		assertEquals(",a,b,y.JPG,z.txt", rows());
		assertEquals(0xFF0000FF, icon("a"));
		assertEquals(0xFFFF0000, icon("y.JPG"));
		assertEquals(0xFF00FF00, icon("z.txt"));
		// A blank extension list again shows only folders.
		fs.setExtensions(" ");
		fs.start("");
		assertEquals(",a,b", rows());
	}

	@Test
	public void startAtPathEntersFoldersAndGoesUp() throws Exception {
		mk("a/c/");
		// The style sets the dialog's window width, and the title is the URL of the folder shown.
		fs.start(url + "/a", "width:200");
		assertEquals(200, fs.mSelector.getWindow().getAttributes().width);
		assertEquals(url + "/a", title());
		tap("c");
		assertEquals(url + "/a/c", title());
		// Restarting with only a style opens at the folder last shown, not at the root.
		fs.start("");
		assertEquals(url + "/a/c", title());
		// Going up from a/c shows a, and from a shows the root, where the ".." row is hidden
		// again.
		parentRow().performClick();
		assertEquals(url + "/a", title());
		assertEquals(View.VISIBLE, parentRow().getVisibility());
		parentRow().performClick();
		assertEquals(url, title());
		assertEquals(View.GONE, parentRow().getVisibility());
	}

	/**
	 * Opens New folder, checks that the prompt carries the app's title and icon, types the name
	 * into its text field and confirms.
	 */
	void prompt(String name) {
		click("New folder");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Torsalor", shadowOf(d).getTitle());
		assertSame(b.application.icon, ((ImageView) d.findViewById(android.R.id.icon)).getDrawable());
		for (View v : views(d)) if (v instanceof EditText) ((EditText) v).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void newFolderMakesTheFoldersNamedAndIgnoresBlankNames() {
		fs.start();
		// A name with a slash makes nested folders, and only the top one, a, is listed.
		prompt("a/b");
		assertTrue(new File(root, "a/b").isDirectory());
		assertEquals(",a", rows());
		// Blank and whitespace-only names create nothing, so the root still holds only a.
		prompt(" ");
		prompt("");
		assertEquals(1, root.list().length);
	}

	@Test
	public void okRunsTheEventAndCloses_cancelOnlyCloses() throws Exception {
		mk("a/");
		fs.start(url + "/a", "");
		// Cancel closes without loading any URL, so no page event runs.
		click("Cancel");
		assertFalse(fs.isStarted());
		assertNull(shadowOf(b).getLastLoadedUrl());
		fs.start(url + "/a", "");
		// OK closes the dialog, calls the page's onFolderSelected through a javascript: URL
		// guarded by a typeof check, and keeps the folder shown as the selection.
		click("OK");
		assertFalse(fs.isStarted());
		assertEquals("javascript:if(typeof onFolderSelected=='function'){onFolderSelected();}", shadowOf(b).getLastLoadedUrl());
		assertEquals(url + "/a", fs.getSelection());
	}

	@Test
	public void backClosesAnOpenMenuFirstThenTheDialogWhenCancelable() {
		// While the dialog is not cancelable, back does nothing.
		fs.start("window-cancelable:false");
		back();
		assertTrue(fs.isStarted());
		fs.setStyle("window-cancelable:true");
		// While the options menu is open, back goes to the menu; only after the panel is reported
		// closed does back close the dialog, which is now cancelable.
		act.openOptionsMenu();
		back();
		assertTrue(fs.isStarted());
		act.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, null);
		back();
		assertFalse(fs.isStarted());
	}

	@Test
	public void styleIsSetAndReadOnTheOpenDialogOnly() {
		// Before start and after dismiss, getStyle gives ""; while the dialog is open it reads the
		// style given to start, and setStyle changes the open window, here its height.
		assertEquals("", fs.getStyle("font-size"));
		fs.start("font-size:20");
		assertTrue(fs.isStarted());
		assertEquals("20", fs.getStyle("font-size"));
		fs.setStyle("height:100");
		assertEquals(100, fs.mSelector.getWindow().getAttributes().height);
		fs.dismiss();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(fs.isStarted());
		assertEquals("", fs.getStyle("font-size"));
	}

	@Test
	public void pathsOutsideTheRootAreReported() {
		// Each path lies outside the storage root: the filesystem root, a sibling whose name only
		// begins with the root's, a path climbing above the root with "..", and one with an extra
		// leading slash. Each is logged once as invalid.
		for (String p : new String[] {"file:///", url + "2", url + "/a/../..", "/" + url}) fs.start(p, "");
		assertEquals(4, invalid());
	}
}
