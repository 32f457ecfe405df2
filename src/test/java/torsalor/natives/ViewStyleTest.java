package torsalor.natives;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.text.InputFilter;
import android.text.InputType;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import torsalor.core.browser.*;
import torsalor.core.widget.*;

@RunWith(RobolectricTestRunner.class)
public class ViewStyleTest {
	BrowserActivity a;
	Browser b;
	TorsalorJavaView j = new TorsalorJavaView();

	@Before
	public void start() {
		a = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_MAIN, Uri.parse("http://h/a/i.html"))).setup().get();
		b = a.browser;
	}

	ViewTag mk(String name, String type, String style) {
		return ViewStyle.create(b, name, j.getViewUniqueId(name), type, style, j);
	}

	String last() {
		return shadowOf(b).getLastLoadedUrl();
	}

	void ev(String f, String... args) {
		assertEquals("javascript:if(typeof " + f + "=='function'){" + f + "(\"" + String.join("\",\"", args) + "\");}", last());
	}

	void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void key(View v) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
	}

	ArrayAdapter<String> abc() {
		return new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, "a b c".split(" "));
	}

	@Test
	public void createGivesEachTypeItsViewIdAndStyle() {
		String types = "FrameLayout absolutelayout RelativeLayout TableLayout TableRow ScrollView HorizontalScrollView LinearLayout"
			+ " RadioGroup ViewAnimator ViewFlipper ViewSwitcher Div Spinner SlidingDrawer ListView GridView Gallery ThreeDGallery=CustomizedGallery"
			+ " PageView ImageView ImageButton TextView EditText Button ToggleButton RadioButton CheckBox DigitalClock AnalogClock"
			+ " WebView=BrowserDiv Browser=BrowserDiv BrowserDiv Label=LabelDiv LabelDiv Progress=ProgressDiv ProgressDiv ProgressBar"
			+ " SeekBar RatingBar DatePicker TimePicker ZoomControls VideoView ImageSwitcher TextSwitcher SurfaceView Chronometer";
		for (String t : types.split(" ")) {
			String[] tc = (t + "=" + t).split("=");
			ViewTag tag = mk("v" + t, tc[0], "label:L" + t);
			View v = tag.view;
			Class<?> c = v.getClass().isAnonymousClass() ? v.getClass().getSuperclass() : v.getClass();
			assertTrue(t, c.getSimpleName().equalsIgnoreCase(tc[1]));
			assertSame(tag, v.getTag());
			assertEquals(j.getViewUniqueId("v" + t), v.getId());
			assertEquals("v" + t, tag.id);
			assertEquals("L" + t, tag.style.label);
			assertNotNull(v.getLayoutParams());
		}
		for (ShadowLog.LogItem l : ShadowLog.getLogs()) assertFalse(l.tag, l.tag.startsWith("SetStyle"));
		assertNull(mk("x", " ", ""));
		assertNull(mk("x", "Nothing", ""));
		assertNull(mk("d", "Button", "debug").view.getLayoutParams());
	}

	@Test
	public void setStyleAppliesEachTypesSpecifics() {
		TextView tv = (TextView) mk("t", "TextView", "label:<b>Hi</b>;label-type:string;font-size:20px;color:#ff0000;white-space:nowrap;text-overflow:end").view;
		assertEquals("Hi 20.0 1 END", tv.getText() + " " + tv.getTextSize() + " " + tv.getMaxLines() + " " + tv.getEllipsize());
		assertEquals(Color.RED, tv.getCurrentTextColor());
		EditText et = (EditText) mk("e", "EditText", "maxlength:3;hint:name;format:number").view;
		assertEquals("3 name", ((InputFilter.LengthFilter) et.getFilters()[0]).getMax() + " " + et.getHint());
		assertEquals(InputType.TYPE_CLASS_NUMBER, et.getInputType());
		ImageView iv = (ImageView) mk("i", "ImageView", "icon-padding:1 2 3 4;icon-alpha:0.5;icon-scale-type:center").view;
		assertEquals("4 1 0.5 CENTER", iv.getPaddingLeft() + " " + iv.getPaddingTop() + " " + iv.getAlpha() + " " + iv.getScaleType());
		SurfaceView sv = (SurfaceView) mk("s", "SurfaceView", "format:RGB_565").view;
		assertEquals(PixelFormat.RGB_565, shadowOf(sv).getFakeSurfaceHolder().getRequestedFormat());
		RatingBar rb = (RatingBar) mk("r", "RatingBar", "rating-stars:4;rating-step:1;mode:indicator").view;
		assertEquals("4 1.0 true", rb.getNumStars() + " " + rb.getStepSize() + " " + rb.isIndicator());
		assertEquals("Pick", ((Spinner) mk("sp", "Spinner", "label:Pick;label-type:text").view).getPrompt());
		Gallery g = (Gallery) mk("g", "Gallery", "horizontal-spacing:6;duration:300").view;
		assertEquals("6 300", ReflectionHelpers.getField(g, "mSpacing") + " " + ReflectionHelpers.getField(g, "mAnimationDuration"));
		ListView lv = (ListView) mk("l", "ListView", "horizontal-line:#ff0000;vertical-spacing:3").view;
		assertEquals(3, lv.getDividerHeight());
		assertEquals(Color.RED, ((ColorDrawable) lv.getDivider()).getColor());
		GridView gv = (GridView) mk("gv", "GridView", "format:STRETCH_SPACING;horizontal-spacing:4;vertical-spacing:5;column-width:30").view;
		assertEquals(GridView.STRETCH_SPACING, gv.getStretchMode());
		assertEquals("4 5 30", gv.getRequestedHorizontalSpacing() + " " + gv.getVerticalSpacing() + " " + gv.getRequestedColumnWidth());
		assertFalse(((TimePicker) mk("tp", "TimePicker", "format:12").view).is24HourView());
		Chronometer ch = (Chronometer) mk("c", "Chronometer", "format:T %s;duration:5000").view;
		assertEquals("T %s " + (SystemClock.elapsedRealtime() + 5000), ch.getFormat() + " " + ch.getBase());
		assertEquals(500, ((ViewFlipper) mk("f", "ViewFlipper", "duration:500").view).getFlipInterval());
		LinearLayout ll = (LinearLayout) mk("ll", "LinearLayout", "orientation:x;align:right").view;
		assertEquals(LinearLayout.HORIZONTAL, ll.getOrientation());
		assertEquals(Gravity.RIGHT | Gravity.TOP, ll.getGravity());
		View v = mk("b", "Button", "visibility:invisible;enable:false;background-color:#ff0000").view;
		assertEquals(View.INVISIBLE + " false", v.getVisibility() + " " + v.isEnabled());
		assertEquals(Color.RED, ((ColorDrawable) v.getBackground()).getColor());
		Div d = (Div) mk("d", "Div", "padding:5;visibility:hidden").view;
		assertEquals("5 " + View.GONE, d.getPaddingTop() + " " + d.getVisibility());
		assertEquals("Hi", ((TextView) ((ViewGroup) mk("ld", "LabelDiv", "label:Hi").view).getChildAt(0)).getText().toString());
		assertEquals(40, ((ProgressBar) ((ViewGroup) mk("pd", "ProgressDiv", "progress:40%").view).getChildAt(0)).getProgress());
		String edges = "fading-edge-x-color:#ff0000;fading-edge-y-color:#00ff00";
		assertEquals(Color.RED, mk("h", "HorizontalScrollView", edges).view.getSolidColor());
		assertEquals(Color.RED, mk("g2", "Gallery", edges).view.getSolidColor());
		assertEquals(Color.GREEN, mk("sc", "ScrollView", edges).view.getSolidColor());
	}

	@Test
	public void scrollAndItemEventsCarryTheName() {
		for (String type : "ListView GridView".split(" ")) {
			AbsListView v = (AbsListView) mk(type, type, "event-scroll:true").view;
			v.scrollTo(0, 7);
			ev("onJavaViewScroll", type, "0", "7", "0", "0");
			v.performItemClick(null, 3, 3);
			ev("onJavaItemClicked", type, "3");
			v.getOnItemLongClickListener().onItemLongClick(v, null, 4, 4);
			ev("onJavaItemLongClicked", type, "4");
		}
		mk("q", "ListView", "").view.scrollTo(0, 9);
		ev("onJavaItemLongClicked", "GridView", "4");
		Spinner sp = (Spinner) mk("sp", "Spinner", "").view;
		sp.setAdapter(abc());
		AlertDialog dialog = new AlertDialog.Builder(a).show();
		sp.onClick(dialog, 2);
		ev("onJavaSpinnerChanged", "sp", "2");
		assertEquals(2, sp.getSelectedItemPosition());
		assertFalse(dialog.isShowing());
		b.loadUrl("javascript:0");
		sp.onClick(dialog, 2);
		assertEquals("javascript:0", last());
	}

	@Test
	public void galleriesShowAndReportSelection() {
		for (String type : "Gallery ThreeDGallery".split(" ")) {
			Gallery g = (Gallery) mk(type, type, "").view;
			g.setAdapter(abc());
			a.addContentView(g, new ViewGroup.LayoutParams(300, 100));
			g.setSelection(2);
			ShadowLooper.idleMainLooper();
			assertTrue(g.isShown() && g.getChildCount() > 0);
			ev("onJavaItemSelected", type, "2");
		}
	}

	@Test
	public void slidingDrawerHandleOpensAndCloses() throws Exception {
		ViewGroup sd = (ViewGroup) mk("sd", "SlidingDrawer", "orientation:y").view;
		View h = new View(a), c = new View(a);
		sd.addView(h);
		sd.addView(c);
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) sd).getOrientation());
		assertEquals(View.GONE, c.getVisibility());
		ShadowLooper.idleMainLooper();
		for (String s : "opened closed".split(" ")) {
			// Off the main thread each event is posted, so each can be seen.
			Thread th = new Thread(h::performClick);
			th.start();
			th.join();
			for (String e : new String[] {"scrollstarted", "ended", s}) {
				ShadowLooper.runMainLooperOneTask();
				ev("onJavaSlidingDrawerChanged", "sd", e);
			}
			assertEquals(s.equals("opened") ? View.VISIBLE : View.GONE, c.getVisibility());
		}
	}

	@Test
	public void inputWidgetsReportTheirValues() {
		((EditText) mk("e", "EditText", "").view).setText("a\"b");
		ev("onJavaEditTextChanged", "e", "a\\\"b");
		ViewTag s = mk("s", "SeekBar", "");
		key(s.view);
		ev("onJavaSeekBarChanged", "s", "5");
		ViewStyle.setStyle(b, s, "", j);
		assertEquals(5, ((SeekBar) s.view).getProgress());
		key(mk("r", "RatingBar", "").view);
		ev("onJavaRatingBarChanged", "r", "2.5");
		((DatePicker) mk("d", "DatePicker", "").view).updateDate(2020, 4, 6);
		ev("onJavaDatePickerChanged", "d", "2020", "5", "6");
		TimePicker tp = (TimePicker) mk("tp", "TimePicker", "").view;
		tp.setHour(7);
		tp.setMinute(9);
		ev("onJavaTimePickerChanged", "tp", "7", "9");
		ViewGroup z = (ViewGroup) mk("z", "ZoomControls", "").view;
		z.getChildAt(1).performClick();
		ev("onJavaZoomControlPressed", "z", "zoomIn");
		z.getChildAt(0).performClick();
		ev("onJavaZoomControlPressed", "z", "zoomOut");
	}

	@Test
	public void surfaceAndChronometerReport() {
		ViewTag s = mk("sv", "SurfaceView", "");
		int[] resumed = {0};
		s.resumeRunnable = () -> resumed[0]++;
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) s.view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceCreated(h);
		ev("onJavaSurfaceChanged", "sv", "created", "", "", "");
		assertEquals(1, resumed[0]);
		h.emitSurfaceChanged(4, 10, 20);
		ev("onJavaSurfaceChanged", "sv", "resized", "4", "10", "20");
		for (SurfaceHolder.Callback c : h.getCallbacks()) c.surfaceDestroyed(h);
		ev("onJavaSurfaceChanged", "sv", "destroyed", "", "", "");
		Chronometer c = (Chronometer) mk("c", "Chronometer", "").view;
		a.addContentView(c, new ViewGroup.LayoutParams(100, 50));
		c.start();
		ev("onJavaChronometerChanged", "c", "00:00");
	}

	@Test
	public void touchesReachThePage() {
		for (String type : "Div Label Progress TextView ImageView".split(" ")) {
			View v = mk(type, type, "event-touch:true").view;
			touch(v, MotionEvent.ACTION_DOWN, 3, 4);
			ev("onJavaViewTouch", type, "down", "3", "4");
			touch(v, MotionEvent.ACTION_UP, 5, 6);
			ev("onJavaViewTouch", type, "up", "5", "6");
		}
	}

	@Test
	public void imageDraggedOverThresholdReportsDirection() {
		ImageView v = (ImageView) mk("im", "ImageView", "event-touch:true;event-multitouch:true;distance-threshold:10").view;
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, v.getScaleType());
		int[][] to = {{50, 30}, {50, 70}, {30, 50}, {70, 50}};
		String[] dir = "up down left right".split(" ");
		for (int i = 0; i < 4; i++) {
			touch(v, MotionEvent.ACTION_DOWN, 50, 50);
			touch(v, MotionEvent.ACTION_MOVE, 50, 55);
			ev("onJavaViewTouch", "im", "down", "50", "50");
			touch(v, MotionEvent.ACTION_MOVE, to[i][0], to[i][1]);
			ev("onImageDragedOverThreshold", "im", dir[i]);
		}
	}

	@Test
	public void browserDivChildGetsNewInterfacesAndLoadsPath() {
		Browser c = ((BrowserDiv) mk("bd", "BrowserDiv", "path:sub/p.html").view).browser;
		assertEquals("http://h/a/sub/p.html", shadowOf(c).getLastLoadedUrl());
		for (String n : "XML FolderSelector WiFi Drawable".split(" ")) {
			assertSame(shadowOf(b).getJavascriptInterface("torsalor" + n).getClass(), shadowOf(c).getJavascriptInterface("torsalor" + n).getClass());
		}
		assertNotSame(shadowOf(b).getJavascriptInterface("torsalorXML"), shadowOf(c).getJavascriptInterface("torsalorXML"));
	}

	@Test
	public void videoViewPlaysPathLoopingAsModeSays() {
		for (String mode : "loop once".split(" ")) {
			VideoView v = (VideoView) mk(mode, "VideoView", "path:v.mp4;mode:" + mode).view;
			a.addContentView(v, new ViewGroup.LayoutParams(100, 100));
			ShadowVideoView sv = shadowOf(v);
			assertEquals("http://h/a/v.mp4", sv.getVideoURIString());
			MediaPlayer mp = new MediaPlayer();
			sv.getOnPreparedListener().onPrepared(mp);
			assertEquals(mode.equals("loop"), mp.isLooping());
			assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());
		}
	}

	@Test
	public void pageViewDrawsItsBackgrounds() {
		View p = mk("pv", "PageView", "background-color:#ff0000;label-background-color:#00ff00;padding:10").view;
		p.layout(0, 0, 100, 100);
		Bitmap bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		p.draw(new Canvas(bm));
		assertEquals(Color.RED, bm.getPixel(5, 5));
		assertEquals(Color.GREEN, bm.getPixel(50, 50));
		assertTrue(p.isClickable());
	}

	@Test
	public void typeDefaultsComeBeforeTheCallersStyle() {
		View bt = mk("b", "Button", "").view;
		assertEquals("20 24 -2", bt.getPaddingLeft() + " " + bt.getMinimumHeight() + " " + bt.getLayoutParams().width);
		assertEquals(7, mk("b2", "Button", "label-padding:7").view.getPaddingLeft());
		assertEquals("-2 -2", mk("sb", "SeekBar", "height:50").view.getLayoutParams().height + " " + mk("rb", "RatingBar", "width:50").view.getLayoutParams().width);
		assertEquals(2000, ((ViewFlipper) mk("f", "ViewFlipper", "").view).getFlipInterval());
		assertEquals(1, ((ListView) mk("l", "ListView", "").view).getDividerHeight());
		assertEquals(Color.BLACK, ((ColorDrawable) mk("g", "Gallery", "").view.getBackground()).getColor());
		assertEquals(PixelFormat.TRANSLUCENT, shadowOf((SurfaceView) mk("s", "SurfaceView", "").view).getFakeSurfaceHolder().getRequestedFormat());
	}

	@Test
	public void positionChoosesTheLayoutParams() {
		View v = mk("a", "TextView", "position:absolute;left:5;top:6;width:7;height:8;min-width:9").view;
		AbsoluteLayout.LayoutParams ap = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		assertEquals("5 6 7 8 9", ap.x + " " + ap.y + " " + ap.width + " " + ap.height + " " + v.getMinimumWidth());
		mk("title", "TextView", "");
		int[] r = ((RelativeLayout.LayoutParams) mk("r", "TextView", "position:relative;left:rightof/title;top:bottom").view.getLayoutParams()).getRules();
		assertEquals(j.getViewUniqueId("title"), r[RelativeLayout.RIGHT_OF]);
		assertEquals(RelativeLayout.TRUE, r[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		r = ((RelativeLayout.LayoutParams) mk("r2", "TextView", "position:relative;left:leftof;top:topof/title").view.getLayoutParams()).getRules();
		assertEquals(0, r[RelativeLayout.LEFT_OF]);
		assertEquals(j.getViewUniqueId("title"), r[RelativeLayout.ABOVE]);
		TableRow.LayoutParams tp = (TableRow.LayoutParams) mk("c", "TextView", "position:table;index:2;column-span:3").view.getLayoutParams();
		assertEquals("2 3", tp.column + " " + tp.span);
		tp = (TableRow.LayoutParams) mk("c2", "TextView", "position:table").view.getLayoutParams();
		assertEquals("-1 1", tp.column + " " + tp.span);
		ViewTag d = mk("d", "TextView", "width:10");
		assertEquals(10, ((LinearLayout.LayoutParams) d.view.getLayoutParams()).width);
		new FrameLayout(a).addView(d.view);
		ViewStyle.setStyle(b, d, "width:30", j);
		assertEquals(10, d.view.getLayoutParams().width);
	}

	@Test
	public void progressIsReadAsPercentAndClamped() {
		String[] in = {"45%", "150%", "-5%", "x"};
		int[] out = {45, 100, 0, 0};
		for (int i = 0; i < 4; i++) {
			assertEquals(out[i], ((ProgressBar) mk("p" + i, "ProgressBar", "progress:" + in[i]).view).getProgress());
			assertEquals(out[i], ((SeekBar) mk("s" + i, "SeekBar", "progress:" + in[i]).view).getProgress());
		}
		assertTrue(((ProgressBar) mk("q", "ProgressBar", "mode:indetermination").view).isIndeterminate());
	}

	@Test
	public void eventTouchSwitchesTheListenerOnAndOff() {
		ViewTag t = mk("lb", "Label", "event-touch:true");
		b.loadUrl("javascript:0");
		touch(t.view, MotionEvent.ACTION_MOVE, 5, 6);
		assertEquals("javascript:0", last());
		ViewStyle.setStyle(b, t, "event-touch:false", j);
		touch(t.view, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals("javascript:0", last());
		assertFalse(t.view.isClickable());
		ViewStyle.setStyle(b, t, "event-touch:true;event-touchmove:true", j);
		touch(t.view, MotionEvent.ACTION_MOVE, 5, 6);
		ev("onJavaViewTouch", "lb", "move", "5", "6");
	}
}
