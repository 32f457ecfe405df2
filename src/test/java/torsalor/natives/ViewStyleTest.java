/*
 * Tests drive the torsalorJavaView interface that the started Browser exposes, making native views
 * from a name, a parent name, a type and a style string, then checking the Android views, layout
 * params and tags that result. Each test gets a fresh activity from start; mk and in create a view
 * and fetch it again through the numeric id that getViewUniqueId gives for its name. Events come
 * back as javascript: URLs loaded into the Browser, which ev compares against the exact guarded
 * call a page would run. Work posted to the main looper only runs when a test advances it with
 * idle, so assertions on layout or delayed events follow an idle call.
 */
package torsalor.natives;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.text.InputFilter;
import android.text.InputType;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import torsalor.core.browser.*;
import torsalor.core.widget.*;

/**
 * Native views as a page makes them: through the started app's torsalorJavaView interface.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewStyleTest {
	/**
	 * Set in start: the launched activity, its Browser, and the interface object the page sees;
	 * every test shares these three.
	 */
	BrowserActivity a;
	Browser b;
	TorsalorJavaView j;

	@Before
	public void start() {
		// The start Intent carries a page address, and later tests expect relative paths such as
		// sub/p.html or v.mp4 to resolve against that page's directory.
		a = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN, Uri.parse("http://h/a/i.html"))).setup().get();
		b = a.browser;
		// The shadow returns the object registered under this name, so the tests call it directly,
		// as page script would.
		j = (TorsalorJavaView) shadowOf(b).getJavascriptInterface("torsalorJavaView");
	}

	View in(String name, String parent, String type, String style) {
		// The view name is the assertion message, so a failed create names the view at fault.
		assertTrue(name, j.create(name, parent, type, style));
		// findViewById returns null when the id is not in the activity's hierarchy, which the
		// refusal test relies on.
		return a.findViewById(j.getViewUniqueId(name));
	}

	View mk(String name, String type, String style) {
		// An empty parent name puts the view at top level; the first test expects such views
		// directly in android.R.id.content.
		return in(name, "", type, style);
	}

	ViewTag tag(View v) {
		// The cast assumes a view made by create; its tag holds the given name as id and the
		// parsed style.
		return (ViewTag) v.getTag();
	}

	String last() {
		// Only the most recent load is kept, so every event check must follow right after the
		// action that caused it.
		return shadowOf(b).getLastLoadedUrl();
	}

	void ev(String f, String... args) {
		// Each argument is wrapped in double quotes and joined with ",", so for f
		// onJavaItemSelected and args g, 0 the expected call is the guarded
		// onJavaItemSelected("g","0").
		assertEquals("javascript:if(typeof " + f + "=='function'){" + f + "(\"" + String.join("\",\"", args) + "\");}", last());
	}

	void touch(View v, int action, float x, float y) {
		// Coordinates are local to the view; down time is zero and meta state is zero for every
		// event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	void key(View v) {
		// A right-arrow key press on a seek or rating bar moves it by one key step, which the
		// input test reads back as a reported value.
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
	}

	void idle(int ms) {
		// Runs every task due within the next ms milliseconds of the paused main looper; idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The javascript: calls the Browser loads from now on, as the page would run them. */
	ArrayList<String> pages() {
		// Every URL recorded after this call is kept in order; the list is live, so callers read
		// it after acting.
		ArrayList<String> pages = new ArrayList<String>();
		b.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The greedy match keeps the body between the last opening brace and the closing
				// ";}", so javascript:if(typeof f=='function'){f("x");} is stored as f("x").
				pages.add(url.replaceAll("^.*\\{(.*);}$", "$1"));
			}
		});
		// Turns on client callbacks for later loads, so each javascript: call reaches
		// onPageFinished above.
		shadowOf(b).performSuccessfulPageLoadClientCallbacks();
		return pages;
	}

	/** A list of three named text items, on the page. */
	AdapterView<?> list(String name, String type, String style) {
		// The parent is made first; the children named name0 to name2 are then added to it by
		// name.
		mk(name, type, style);
		// Each item is 30 high, so the list tests touch y 45 to hit item 1 and y 75 to hit item 2.
		for (int i = 0; i < 3; i++) assertTrue(j.create(name + i, name, "TextView", "label-type:text;label:" + i + ";height:30;width:60"));
		// Lets the list take in the new items before it is looked up again and returned.
		idle(0);
		return (AdapterView<?>) a.findViewById(j.getViewUniqueId(name));
	}

	@Test
	public void createPutsEachTypeOnThePageAndRestyles() {
		// Each entry is a requested type, optionally followed by = and the simple class name
		// expected, such as Label=LabelDiv.
		String types = "FrameLayout absolutelayout RelativeLayout TableLayout TableRow ScrollView HorizontalScrollView LinearLayout"
			+ " RadioGroup ViewAnimator ViewFlipper ViewSwitcher Div Spinner SlidingDrawer ListView GridView Gallery ThreeDGallery=CustomizedGallery"
			+ " PageView ImageView ImageButton TextView EditText Button ToggleButton RadioButton CheckBox DigitalClock AnalogClock"
			+ " WebView=BrowserDiv Browser=BrowserDiv BrowserDiv Label=LabelDiv LabelDiv Progress=ProgressDiv ProgressDiv ProgressBar"
			+ " SeekBar RatingBar DatePicker TimePicker ZoomControls VideoView ImageSwitcher TextSwitcher SurfaceView Chronometer";
		ViewGroup page = a.findViewById(android.R.id.content);
		for (String t : types.split(" ")) {
			// Appending =t gives every entry a second part: Div becomes Div=Div, and
			// Label=LabelDiv becomes Label=LabelDiv=Label, whose first two parts are used.
			String[] tc = (t + "=" + t).split("=");
			View v = mk("v" + t, tc[0], "label:L" + t);
			// Some types come back as anonymous subclasses, so their superclass name is compared;
			// the case-blind compare lets absolutelayout match AbsoluteLayout.
			Class<?> c = v.getClass().isAnonymousClass() ? v.getClass().getSuperclass() : v.getClass();
			assertTrue(t, c.getSimpleName().equalsIgnoreCase(tc[1]));
			assertSame(page, v.getParent());
			assertEquals("v" + t + " L" + t, tag(v).id + " " + tag(v).style.label);
			assertTrue(j.setStyle("v" + t, "label:M"));
			assertEquals("M", tag(v).style.label);
		}
		// The last view added must be shown once the looper has run its queued work.
		idle(0);
		assertTrue(page.getChildAt(page.getChildCount() - 1).isShown());
		// No entry logged under a tag beginning SetStyle is allowed for any of these creates or
		// restyles.
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.tag, l.tag.startsWith("SetStyle"));
		// The debug style must move a Button's left padding away from the type default of 20
		// asserted in the defaults test.
		assertNotEquals(20, mk("d", "Button", "debug").getPaddingLeft());
	}

	@Test
	public void createAndSetStyleRefuseWhatTheyCannotPlace() {
		mk("t", "TextView", "");
		// The cases are a blank type, an unknown type, a parent never made, and a parent that is a
		// TextView.
		String[][] bad = {{"x1", "", " "}, {"x2", "", "Nothing"}, {"x3", "none", "TextView"}, {"x4", "t", "TextView"}};
		for (String[] x : bad) {
			assertFalse(x[0], j.create(x[0], x[1], x[2], ""));
			assertNull(a.findViewById(j.getViewUniqueId(x[0])));
		}
		assertFalse(j.setStyle("none", ""));
		int errors = 0;
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) if (l.tag.equals("torsalorJavaView")) errors++;
		// Five entries under the interface's tag: one for each refused create plus one for
		// setStyle on an unknown name.
		assertEquals(5, errors);
	}

	@Test
	public void aCallFromThePagesThreadRunsOnTheUiThread() throws Exception {
		boolean[] made = {false};
		// create runs on a second thread, as a page's call would, and its result is read after
		// join.
		Thread page = new Thread(() -> made[0] = j.create("t", "", "TextView", ""));
		page.start();
		// The main looper is pumped between 10 ms joins so any work create hands to the UI thread
		// can run; a plain join would give it no chance.
		while (page.isAlive()) {
			idle(0);
			page.join(10);
		}
		assertTrue(made[0]);
		assertNotNull(a.findViewById(j.getViewUniqueId("t")));
	}

	@Test
	public void setStyleAppliesEachTypesSpecifics() {
		// label-type string renders the markup, so <b>Hi</b> shows Hi; nowrap gives one line and
		// text-overflow end gives the END ellipsis.
		TextView tv = (TextView) mk("t", "TextView", "label:<b>Hi</b>;label-type:string;font-size:20px;color:#ff0000;white-space:nowrap;text-overflow:end");
		assertEquals("Hi 20.0 1 END", tv.getText() + " " + tv.getTextSize() + " " + tv.getMaxLines() + " " + tv.getEllipsize());
		assertEquals(Color.RED, tv.getCurrentTextColor());
		EditText et = (EditText) mk("e", "EditText", "maxlength:3;hint:name;format:number");
		assertEquals("3 name", ((InputFilter.LengthFilter) et.getFilters()[0]).getMax() + " " + et.getHint());
		assertEquals(InputType.TYPE_CLASS_NUMBER, et.getInputType());
		// icon-padding lists top, right, bottom, left, so 1 2 3 4 gives left 4 and top 1.
		ImageView iv = (ImageView) mk("i", "ImageView", "icon-padding:1 2 3 4;icon-alpha:0.5;icon-scale-type:center");
		assertEquals("4 1 0.5 CENTER", iv.getPaddingLeft() + " " + iv.getPaddingTop() + " " + iv.getAlpha() + " " + iv.getScaleType());
		SurfaceView sv = (SurfaceView) mk("s", "SurfaceView", "format:RGB_565");
		assertEquals(PixelFormat.RGB_565, shadowOf(sv).getFakeSurfaceHolder().getRequestedFormat());
		RatingBar rb = (RatingBar) mk("r", "RatingBar", "rating-stars:4;rating-step:1;mode:indicator");
		assertEquals("4 1.0 true", rb.getNumStars() + " " + rb.getStepSize() + " " + rb.isIndicator());
		assertEquals("Pick", ((Spinner) mk("sp", "Spinner", "label:Pick;label-type:text")).getPrompt());
		Gallery g = (Gallery) mk("g", "Gallery", "horizontal-spacing:6;duration:300");
		// Gallery offers no getters for spacing or animation time, so its fields are read by
		// reflection.
		assertEquals("6 300", ReflectionHelpers.getField(g, "mSpacing") + " " + ReflectionHelpers.getField(g, "mAnimationDuration"));
		ListView lv = (ListView) mk("l", "ListView", "horizontal-line:#ff0000;vertical-spacing:3");
		assertEquals(3, lv.getDividerHeight());
		assertEquals(Color.RED, ((ColorDrawable) lv.getDivider()).getColor());
		GridView gv = (GridView) mk("gv", "GridView", "format:STRETCH_SPACING;horizontal-spacing:4;vertical-spacing:5;column-width:30");
		assertEquals(GridView.STRETCH_SPACING, gv.getStretchMode());
		assertEquals("4 5 30", gv.getRequestedHorizontalSpacing() + " " + gv.getVerticalSpacing() + " " + gv.getRequestedColumnWidth());
		assertFalse(((TimePicker) mk("tp", "TimePicker", "format:12")).is24HourView());
		Chronometer ch = (Chronometer) mk("c", "Chronometer", "format:T %s;duration:5000");
		// The base is the current elapsed time plus the duration; Robolectric's clock stands
		// still, so the sum matches exactly.
		assertEquals("T %s " + (SystemClock.elapsedRealtime() + 5000), ch.getFormat() + " " + ch.getBase());
		assertEquals(500, ((ViewFlipper) mk("f", "ViewFlipper", "duration:500")).getFlipInterval());
		LinearLayout ll = (LinearLayout) mk("ll", "LinearLayout", "orientation:x;align:right");
		assertEquals(LinearLayout.HORIZONTAL, ll.getOrientation());
		// align right on a horizontal layout gives right gravity with top kept for the vertical
		// axis.
		assertEquals(Gravity.RIGHT | Gravity.TOP, ll.getGravity());
		View v = mk("b", "Button", "visibility:invisible;enable:false;background-color:#ff0000");
		assertEquals(View.INVISIBLE + " false", v.getVisibility() + " " + v.isEnabled());
		assertEquals(Color.RED, ((ColorDrawable) v.getBackground()).getColor());
		Div d = (Div) mk("d", "Div", "padding:5;visibility:hidden");
		// hidden maps to GONE, while invisible in the Button case maps to INVISIBLE.
		assertEquals("5 " + View.GONE, d.getPaddingTop() + " " + d.getVisibility());
		// LabelDiv and ProgressDiv wrap their widget as the first child, where label and progress
		// land.
		assertEquals("Hi", ((TextView) ((ViewGroup) mk("ld", "LabelDiv", "label:Hi")).getChildAt(0)).getText().toString());
		assertEquals(40, ((ProgressBar) ((ViewGroup) mk("pd", "ProgressDiv", "progress:40%")).getChildAt(0)).getProgress());
		// Progress above 100% is capped at the bar's maximum of 100.
		assertEquals(100, ((ProgressBar) mk("pb", "ProgressBar", "progress:150%")).getProgress());
		assertTrue(((ProgressBar) mk("q", "ProgressBar", "mode:indetermination")).isIndeterminate());
		String edges = "fading-edge-x-color:#ff0000;fading-edge-y-color:#00ff00";
		// The horizontal scrollers take the x edge colour and the vertical ScrollView the y
		// colour.
		assertEquals(Color.RED, mk("h", "HorizontalScrollView", edges).getSolidColor());
		assertEquals(Color.RED, mk("g2", "Gallery", edges).getSolidColor());
		assertEquals(Color.GREEN, mk("sc", "ScrollView", edges).getSolidColor());
	}

	@Test
	public void typeDefaultsComeBeforeTheCallersStyle() {
		View bt = mk("b", "Button", "");
		// A plain Button gets left padding 20, minimum height 24 and a wrap-content width before
		// any caller style.
		assertEquals("20 24 -2", bt.getPaddingLeft() + " " + bt.getMinimumHeight() + " " + bt.getLayoutParams().width);
		// A caller's label-padding replaces the default padding of 20.
		assertEquals(7, mk("b2", "Button", "label-padding:7").getPaddingLeft());
		// A given height on a SeekBar and a given width on a RatingBar still leave that side at
		// wrap content.
		assertEquals("-2 -2", mk("sb", "SeekBar", "height:50").getLayoutParams().height + " " + mk("rb", "RatingBar", "width:50").getLayoutParams().width);
		assertEquals(2000, ((ViewFlipper) mk("f", "ViewFlipper", "")).getFlipInterval());
		assertEquals(1, ((ListView) mk("l", "ListView", "")).getDividerHeight());
		assertEquals(Color.BLACK, ((ColorDrawable) mk("g", "Gallery", "").getBackground()).getColor());
		assertEquals(PixelFormat.TRANSLUCENT, shadowOf((SurfaceView) mk("s", "SurfaceView", "")).getFakeSurfaceHolder().getRequestedFormat());
	}

	@Test
	public void childrenTakeTheirPlaceInEachKindOfParent() {
		mk("ab", "AbsoluteLayout", "");
		// An absolute child takes left and top as its position and width and height as its size;
		// min-width is kept apart.
		View v = in("a", "ab", "TextView", "position:absolute;left:5;top:6;width:7;height:8;min-width:9");
		mk("rl", "RelativeLayout", "");
		View title = in("title", "rl", "TextView", "position:relative;left:left;top:top;width:20;height:10");
		View r = in("r", "rl", "TextView", "position:relative;left:rightof/title;top:bottom;width:20;height:10");
		// leftof with no named view leaves LEFT_OF at 0, while topof/title sets ABOVE to title's
		// id.
		int[] rules = ((RelativeLayout.LayoutParams) in("r2", "rl", "TextView", "position:relative;left:leftof;top:topof/title").getLayoutParams()).getRules();
		assertEquals("0 " + j.getViewUniqueId("title"), rules[RelativeLayout.LEFT_OF] + " " + rules[RelativeLayout.ABOVE]);
		mk("tl", "TableLayout", "");
		in("tr", "tl", "TableRow", "");
		// A table child with index 2 and column-span 3 gets column 2 spanning three columns.
		TableRow.LayoutParams tp = (TableRow.LayoutParams) in("c", "tr", "TextView", "position:table;index:2;column-span:3").getLayoutParams();
		assertEquals("2 3", tp.column + " " + tp.span);
		tp = (TableRow.LayoutParams) in("c2", "tr", "TextView", "position:table").getLayoutParams();
		// With neither given, the params keep the TableRow defaults of column -1 and span 1.
		assertEquals("-1 1", tp.column + " " + tp.span);
		AdapterView<?> list = list("lv", "ListView", "");
		// Positions and sizes are read only after this pass, once every parent has laid out its
		// children.
		idle(0);
		assertEquals("5 6 7 9", v.getLeft() + " " + v.getTop() + " " + v.getWidth() + " " + v.getMinimumWidth());
		assertEquals(title.getRight(), r.getLeft());
		assertEquals(r.getParent(), title.getParent());
		// top:bottom pins r to the bottom edge of its parent.
		assertEquals(((View) r.getParent()).getHeight(), r.getBottom());
		assertEquals(3, list.getChildCount());
		// The middle item of the list carries label 1.
		assertEquals("1", ((TextView) list.getChildAt(1)).getText().toString());
		View d = in("d", "ab", "TextView", "width:10");
		assertTrue(j.setStyle("d", "width:30"));
		// A later width in setStyle leaves this child's layout width at the value given at
		// creation.
		assertEquals(10, d.getLayoutParams().width);
	}

	@Test
	public void listsReportTouchesScrollsAndPicks() {
		for (String type : "ListView GridView".split(" ")) {
			// column-number 1 keeps the grid to one column, so its items stack like the list's and
			// the same touch points hit the same items.
			AdapterView<?> v = list(type, type, "event-scroll:true;height:300;width:300;column-number:1");
			v.scrollTo(0, 7);
			// scrollTo(0, 7) is reported with the new offsets 0 and 7, then two zeros.
			ev("onJavaViewScroll", type, "0", "7", "0", "0");
			touch(v, MotionEvent.ACTION_DOWN, 10, 45);
			touch(v, MotionEvent.ACTION_UP, 10, 45);
			// After the tap, half a second lets the click be delivered before the event is
			// checked.
			idle(500);
			ev("onJavaItemClicked", type, "1");
			touch(v, MotionEvent.ACTION_DOWN, 10, 75);
			// Holding the press a full second passes the long-press delay, so item 2 is
			// long-clicked before the finger lifts.
			idle(1000);
			ev("onJavaItemLongClicked", type, "2");
			touch(v, MotionEvent.ACTION_UP, 10, 75);
		}
		String before = last();
		// A list made without event-scroll reports nothing, so the last load stays the same.
		mk("q", "ListView", "").scrollTo(0, 9);
		assertEquals(before, last());
		list("g", "Gallery", "");
		// A Gallery reports item 0 as selected once its items arrive.
		ev("onJavaItemSelected", "g", "0");
		// Recording starts here, so only the spinner's calls are collected.
		ArrayList<String> pages = pages();
		Spinner sp = (Spinner) list("sp", "Spinner", "width:200;height:60");
		// Item 2 is picked twice through the popup; the single recorded call shows the repeat of
		// the same item, and the starting item, add no report.
		for (int pick : new int[] {2, 2}) {
			sp.performClick();
			ListView popup = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
			idle(0);
			popup.performItemClick(popup.getChildAt(pick), pick, pick);
			idle(0);
		}
		assertEquals(2, sp.getSelectedItemPosition());
		assertEquals("[onJavaSpinnerChanged(\"sp\",\"2\")]", pages.toString());
	}

	@Test
	public void slidingDrawerHandleOpensAndCloses() {
		mk("sd", "SlidingDrawer", "orientation:y");
		// The first child becomes the drawer's handle and the second its content.
		View h = in("h", "sd", "TextView", ""), c = in("c", "sd", "TextView", "");
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) h.getParent()).getOrientation());
		// The content starts hidden until the handle is clicked.
		assertEquals(View.GONE, c.getVisibility());
		ArrayList<String> pages = pages();
		h.performClick();
		assertEquals(View.VISIBLE, c.getVisibility());
		h.performClick();
		assertEquals(View.GONE, c.getVisibility());
		idle(0);
		String events = "";
		// Each toggle reports three calls: scrollstarted, ended, then opened or closed.
		for (String e : "scrollstarted ended opened scrollstarted ended closed".split(" ")) events += "onJavaSlidingDrawerChanged(\"sd\",\"" + e + "\")|";
		assertEquals(events, String.join("|", pages) + "|");
	}

	@Test
	public void inputWidgetsReportTheirValues() {
		((EditText) mk("e", "EditText", "")).setText("a\"b");
		// The quote in the text is escaped with a backslash so the page's call keeps a valid
		// string.
		ev("onJavaEditTextChanged", "e", "a\\\"b");
		View s = mk("s", "SeekBar", "");
		key(s);
		ev("onJavaSeekBarChanged", "s", "5");
		// Restyling a SeekBar keeps the progress it already has.
		assertTrue(j.setStyle("s", ""));
		assertEquals(5, ((SeekBar) s).getProgress());
		key(mk("r", "RatingBar", ""));
		ev("onJavaRatingBarChanged", "r", "2.5");
		((DatePicker) mk("d", "DatePicker", "")).updateDate(2020, 4, 6);
		// DatePicker months count from zero, so month index 4 reaches the page as 5.
		ev("onJavaDatePickerChanged", "d", "2020", "5", "6");
		TimePicker tp = (TimePicker) mk("tp", "TimePicker", "");
		tp.setHour(7);
		tp.setMinute(9);
		ev("onJavaTimePickerChanged", "tp", "7", "9");
		ViewGroup z = (ViewGroup) mk("z", "ZoomControls", "");
		// Child 1 of ZoomControls reports zoomIn and child 0 reports zoomOut.
		z.getChildAt(1).performClick();
		ev("onJavaZoomControlPressed", "z", "zoomIn");
		z.getChildAt(0).performClick();
		ev("onJavaZoomControlPressed", "z", "zoomOut");
	}

	@Test
	public void surfaceAndChronometerReport() {
		View s = mk("sv", "SurfaceView", "");
		int[] resumed = {0};
		// The tag's resumeRunnable is counted to show that surface creation runs it once.
		tag(s).resumeRunnable = () -> resumed[0]++;
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) s).getFakeSurfaceHolder();
		// The fake holder can only emit size changes, so creation and destruction call each
		// callback by hand.
		for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
		// Created and destroyed carry empty format, width and height; resized carries 4, 10 and
		// 20.
		ev("onJavaSurfaceChanged", "sv", "created", "", "", "");
		assertEquals(1, resumed[0]);
		h.emitSurfaceChanged(4, 10, 20);
		ev("onJavaSurfaceChanged", "sv", "resized", "4", "10", "20");
		for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceDestroyed(h);
		ev("onJavaSurfaceChanged", "sv", "destroyed", "", "", "");
		Chronometer c = (Chronometer) mk("c", "Chronometer", "");
		c.start();
		// Started under a frozen clock, the chronometer reports 00:00.
		ev("onJavaChronometerChanged", "c", "00:00");
	}

	@Test
	public void touchesReachThePage() {
		for (String type : "Div Label Progress TextView ImageView".split(" ")) {
			View v = mk(type, type, "event-touch:true");
			touch(v, MotionEvent.ACTION_DOWN, 3, 4);
			ev("onJavaViewTouch", type, "down", "3", "4");
			touch(v, MotionEvent.ACTION_MOVE, 5, 6);
			// A move does not report unless event-touchmove is set, so the down call is still the
			// last load.
			ev("onJavaViewTouch", type, "down", "3", "4");
			touch(v, MotionEvent.ACTION_UP, 5, 6);
			ev("onJavaViewTouch", type, "up", "5", "6");
		}
		View lb = mk("lb", "Label", "event-touch:false");
		assertTrue(j.setStyle("lb", "event-touch:true;event-touchmove:true"));
		touch(lb, MotionEvent.ACTION_MOVE, 5, 6);
		ev("onJavaViewTouch", "lb", "move", "5", "6");
		assertTrue(j.setStyle("lb", "event-touch:false"));
		touch(lb, MotionEvent.ACTION_DOWN, 1, 1);
		// After event-touch is switched off, the down is not reported and the earlier move call
		// stays last.
		ev("onJavaViewTouch", "lb", "move", "5", "6");
		assertFalse(lb.isClickable());
	}

	@Test
	public void imageDraggedOverThresholdReportsDirection() {
		ImageView v = (ImageView) mk("im", "ImageView", "event-touch:true;event-multitouch:true;distance-threshold:10");
		// An ImageView gets CENTER_INSIDE unless the style says otherwise.
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, v.getScaleType());
		int[][] to = {{50, 30}, {50, 70}, {30, 50}, {70, 50}};
		String[] dir = "up down left right".split(" ");
		for (int i = 0; i < 4; i++) {
			touch(v, MotionEvent.ACTION_DOWN, 50, 50);
			// A 5-pixel move stays under the threshold of 10, so the down report is still the
			// last.
			touch(v, MotionEvent.ACTION_MOVE, 50, 55);
			ev("onJavaViewTouch", "im", "down", "50", "50");
			touch(v, MotionEvent.ACTION_MOVE, to[i][0], to[i][1]);
			// A 20-pixel move passes the threshold and is named by its axis and sign: y 30 from 50
			// is up, x 70 is right.
			ev("onImageDragedOverThreshold", "im", dir[i]);
		}
	}

	@Test
	public void browserDivChildGetsItsInterfacesAndKeepsItsPage() {
		Browser c = ((BrowserDiv) mk("bd", "BrowserDiv", "path:sub/p.html")).browser;
		// The child Browser loads its path under the start page's directory.
		assertEquals("http://h/a/sub/p.html", shadowOf(c).getLastLoadedUrl());
		for (String n : "XML FolderSelector WiFi Drawable JavaView".split(" ")) {
			assertSame(shadowOf(b).getJavascriptInterface("torsalor" + n).getClass(), shadowOf(c).getJavascriptInterface("torsalor" + n).getClass());
		}
		// Interfaces of the same classes are added, but the child has its own JavaView object.
		assertNotSame(j, shadowOf(c).getJavascriptInterface("torsalorJavaView"));
		c.loadUrl("http://h/a/sub/q.html");
		assertTrue(j.setStyle("bd", "visibility:invisible"));
		// A restyle without path leaves the page the child has moved to.
		assertEquals("http://h/a/sub/q.html", shadowOf(c).getLastLoadedUrl());
		assertTrue(j.setStyle("bd", "path:p.html"));
		// A new path resolves against the start page's directory, not the child's current page.
		assertEquals("http://h/a/p.html", shadowOf(c).getLastLoadedUrl());
	}

	@Test
	public void videoViewPlaysItsPathOnScreenLoopingAsModeSays() {
		for (String mode : "loop once".split(" ")) {
			VideoView v = (VideoView) mk(mode, "VideoView", "path:v.mp4;mode:" + mode);
			ShadowVideoView sv = shadowOf(v);
			assertEquals("http://h/a/v.mp4", sv.getVideoURIString());
			MediaPlayer mp = new MediaPlayer();
			sv.getOnPreparedListener().onPrepared(mp);
			// onPrepared turns looping on only for mode loop.
			assertEquals(mode.equals("loop"), mp.isLooping());
			// Preparation also starts playback.
			assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		}
	}

	@Test
	public void pageViewDrawsItsBackgrounds() {
		View p = mk("pv", "PageView", "background-color:#ff0000;label-background-color:#00ff00;padding:10");
		p.layout(0, 0, 100, 100);
		Bitmap bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		p.draw(new Canvas(bm));
		// The background fills the padding at (5,5), while label-background fills the inner area
		// at (50,50).
		assertEquals(Color.RED, bm.getPixel(5, 5));
		assertEquals(Color.GREEN, bm.getPixel(50, 50));
		assertTrue(p.isClickable());
	}
}
