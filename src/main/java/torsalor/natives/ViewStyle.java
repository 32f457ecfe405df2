/*
 * Builds Android widgets from a type name, styles them from a CSS-like style string, and reports
 * user actions back to the browser's event list. create picks and constructs the widget and wires
 * its listeners. The listeners read the ViewTag stored as the view's tag only when they fire.
 * create then attaches a new ViewTag and calls setStyle. setStyle prepends per-type default
 * declarations, parses the result into tag.style, sets layout params, and runs the type-specific
 * helpers setViewStyle, setTextViewStyle, setEditTextStyle, setImageViewStyle, setSurfaceViewStyle
 * and getRelativeLayoutParams. The tag's style and touchEvent flag are shared by creation,
 * restyling and the listeners, so setStyle can be called again on the same tag to restyle a live
 * view.
 */
package torsalor.natives;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AbsoluteLayout;
import android.widget.AnalogClock;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.DatePicker;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;
import android.widget.ZoomControls;

import java.util.Calendar;

import torsalor.core.browser.Browser;
import torsalor.core.browser.BrowserDiv;
import torsalor.core.browser.clazz.PromptArgumentsSheet;
import torsalor.core.style.TorsalorDrawable;
import torsalor.core.style.StyleSheet;
import torsalor.core.utilities.Escape;
import torsalor.core.utilities.Utilities;
import torsalor.core.widget.Div;
import torsalor.core.widget.LabelDiv;
import torsalor.core.widget.ProgressDiv;
import torsalor.dialog.ImageMultiTouchListener;
import torsalor.ebook.PageView;
import torsalor.multimedia.VideoView;

/**
 * Holds static factory and styling methods only; each call works on the view, tag and style passed
 * in.
 */
public class ViewStyle {

	/**
	 * Returns the new view's ViewTag. It returns null when type is blank, when type names no
	 * supported widget, or when setup after construction throws. Type matching ignores case, and
	 * some aliases map to one widget, such as WebView, Browser and BrowserDiv. canHaveChild is
	 * true only for the container types and is passed into the ViewTag. Listeners look up the tag
	 * with getTag when they fire instead of capturing it, because the tag is created only after
	 * the view; an event that arrives before setTag finds null and is dropped.
	 */
	public static ViewTag create(final Browser browser, String name, int id, String type, String styleString, TorsalorJavaView torsalorJavaView) {
		// A null, empty or all-space type returns null before the browser's context is fetched.
		if (type == null || type.trim().equals("")) return null;
		final Context context = browser.getContext();
		View view = null;
		// Stays false for leaf widgets; each container branch below sets it to true.
		boolean canHaveChild = false;
		if (type.equalsIgnoreCase("FrameLayout")) {
			canHaveChild = true;
			view = new FrameLayout(context);
		} else if (type.equalsIgnoreCase("AbsoluteLayout")) {
			canHaveChild = true;
			view = new AbsoluteLayout(context);
		} else if (type.equalsIgnoreCase("RelativeLayout")) {
			canHaveChild = true;
			view = new RelativeLayout(context);
		} else if (type.equalsIgnoreCase("TableLayout")) {
			canHaveChild = true;
			view = new TableLayout(context);
		} else if (type.equalsIgnoreCase("TableRow")) {
			canHaveChild = true;
			view = new TableRow(context);
		} else if (type.equalsIgnoreCase("ScrollView")) {
			canHaveChild = true;
			// Subclassed so that scrolling is reported and the fading edge uses a color from the
			// style.
			view = new ScrollView(context) {
				@Override
				protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
					try {
						final ViewTag tag = (ViewTag) getTag();
						// Scroll positions go to onJavaViewScroll only when the style's
						// event_scroll is "true" in any case. The event carries the id, the new
						// left and top, and the old left and top, all as strings. Exceptions are
						// swallowed so scrolling itself is never interrupted.
						if (tag != null && tag.style.event_scroll.equalsIgnoreCase("true")) {
							browser.eventList.run("onJavaViewScroll", new String[] { tag.id, String.valueOf(l), String.valueOf(t), String.valueOf(oldl), String.valueOf(oldt) });
						}
					} catch (final Exception e) {}
				}
				
				// The framework asks for this color when it draws fading edges; vertical scrollers
				// use fading_edge_y_color. A missing tag, or a value that Color.parseColor
				// rejects, gives black. For example, "#FF0000" gives red and "reddish" gives
				// black.
				@Override
				public int getSolidColor() {
					try {
						ViewTag tag = (ViewTag) getTag();
						return tag == null ? Color.BLACK : Color.parseColor(tag.style.fading_edge_y_color);
					} catch (final Exception e) {
						return Color.BLACK;
					}
				}
				
			};
		} else if (type.equalsIgnoreCase("HorizontalScrollView")) {
			canHaveChild = true;
			// Same as the ScrollView subclass, but the fading edges are at left and right, so
			// their color comes from fading_edge_x_color.
			view = new HorizontalScrollView(context) {
				@Override
				protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
					try {
						final ViewTag tag = (ViewTag) getTag();
						if (tag != null && tag.style.event_scroll.equalsIgnoreCase("true")) {
							browser.eventList.run("onJavaViewScroll", new String[] { tag.id, String.valueOf(l), String.valueOf(t), String.valueOf(oldl), String.valueOf(oldt) });
						}
					} catch (final Exception e) {}
				}
				
				@Override
				public int getSolidColor() {
					try {
						ViewTag tag = (ViewTag) getTag();
						return tag == null ? Color.BLACK : Color.parseColor(tag.style.fading_edge_x_color);
					} catch (final Exception e) {
						return Color.BLACK;
					}
				}
				
			};
		} else if (type.equalsIgnoreCase("LinearLayout")) {
			canHaveChild = true;
			view = new LinearLayout(context);
		} else if (type.equalsIgnoreCase("RadioGroup")) {
			canHaveChild = true;
			view = new RadioGroup(context);
		} else if (type.equalsIgnoreCase("ViewAnimator")) {
			canHaveChild = true;
			view = new ViewAnimator(context);
		} else if (type.equalsIgnoreCase("ViewFlipper")) {
			canHaveChild = true;
			view = new ViewFlipper(context);
		} else if (type.equalsIgnoreCase("ViewSwitcher")) {
			canHaveChild = true;
			// Two FrameLayout children are added up front, because a ViewSwitcher holds at most
			// two views to switch between.
			view = new ViewSwitcher(context);
			((ViewSwitcher) view).addView(new FrameLayout(context));
			((ViewSwitcher) view).addView(new FrameLayout(context));
		} else if (type.equalsIgnoreCase("Div")) {
			canHaveChild = true;
			view = new Div(context);
		} else if (type.equalsIgnoreCase("Spinner")) {
			canHaveChild = true;
			// Both the dialog pick and a pick made in code end in setSelection, so a change is
			// reported from one place.
			view = new Spinner(context) {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					final ViewTag tag = (ViewTag) getTag();
					if (tag != null && which != getSelectedItemPosition()) {
						setSelection(which);
					}
					dialog.dismiss();
				}
				
				@Override
				public void setSelection(final int position) {
					// Both popups pick with setSelection, so a different item is reported here.
					final boolean changed = position != getSelectedItemPosition();
					// changed must be worked out before this call, because afterwards
					// getSelectedItemPosition already returns position. Example: with item 2
					// selected, setSelection(5) sends onJavaSpinnerChanged with "5";
					// setSelection(2) sends nothing.
					super.setSelection(position);
					final ViewTag tag = (ViewTag) getTag();
					if (tag != null && changed) {
						browser.eventList.run("onJavaSpinnerChanged", new String[] { tag.id, String.valueOf(position) } );
					}
				}
				
				@Override
				public int getSolidColor() {
					try {
						ViewTag tag = (ViewTag) getTag();
						return tag == null ? Color.BLACK : Color.parseColor(tag.style.fading_edge_y_color);
					} catch (final Exception e) {
						return Color.BLACK;
					}
				}
			};
		} else if (type.equalsIgnoreCase("SlidingDrawer")) {
			canHaveChild = true;
			// The style is parsed here, before any tag exists, because orientation must be known
			// when the drawer is constructed. "y" or "vertical" gives a vertical drawer; any other
			// value gives a horizontal one.
			final StyleSheet style = new StyleSheet(browser.getContext());
			style.parseStyle(styleString);
			final boolean vertical = style.orientation.equalsIgnoreCase("y") || style.orientation.equalsIgnoreCase("vertical");
			final SlidingDrawer slidingDrawer = new SlidingDrawer(context, vertical);
			// Each drawer transition goes to onJavaSlidingDrawerChanged with one state word:
			// closed, opened, scrollstarted or ended.
			slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					final ViewTag tag = (ViewTag) slidingDrawer.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaSlidingDrawerChanged", new String[] { tag.id, "closed" });
					}
				}
			});
			slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					final ViewTag tag = (ViewTag) slidingDrawer.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaSlidingDrawerChanged", new String[] { tag.id, "opened" });
					}
				}
			});
			slidingDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
				@Override
				public void onScrollStarted() {
					final ViewTag tag = (ViewTag) slidingDrawer.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaSlidingDrawerChanged", new String[] { tag.id, "scrollstarted" });
					}
				}

				@Override
				public void onScrollEnded() {
					final ViewTag tag = (ViewTag) slidingDrawer.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaSlidingDrawerChanged", new String[] { tag.id, "ended" });
					}
				}
			});
			view = slidingDrawer;
		} else if (type.equalsIgnoreCase("ListView")) {
			canHaveChild = true;
			// Works like the ScrollView subclass: scroll events are gated by event_scroll, and the
			// fading edge color comes from fading_edge_y_color.
			final ListView listView = new ListView(context) {
				@Override
				protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
					try {
						final ViewTag tag = (ViewTag) getTag();
						if (tag != null && tag.style.event_scroll.equalsIgnoreCase("true")) {
							browser.eventList.run("onJavaViewScroll", new String[] { tag.id, String.valueOf(l), String.valueOf(t), String.valueOf(oldl), String.valueOf(oldt) });
						}
					} catch (final Exception e) {}
				}

				@Override
				public int getSolidColor() {
					try {
						ViewTag tag = (ViewTag) getTag();
						return tag == null ? Color.BLACK : Color.parseColor(tag.style.fading_edge_y_color);
					} catch (final Exception e) {
						return Color.BLACK;
					}
				}
				
			};
			// Item clicks send the zero-based adapter position to onJavaItemClicked.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					final ViewTag tag = (ViewTag) listView.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaItemClicked", new String[] { tag.id, String.valueOf(position) } );
					}
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					final ViewTag tag = (ViewTag) listView.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaItemLongClicked", new String[] { tag.id, String.valueOf(position) } );
					}
					// Returning false leaves the long press unconsumed, so the framework treats it
					// as not handled.
					return false;
				}
			});
			view = listView;
		} else if (type.equalsIgnoreCase("GridView")) {
			canHaveChild = true;
			// Same scroll reporting and vertical fading-edge color as ListView; item clicks and
			// long clicks are reported the same way below.
			final GridView gridView = new GridView(context) {
				@Override
				protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
					try {
						final ViewTag tag = (ViewTag) getTag();
						if (tag != null && tag.style.event_scroll.equalsIgnoreCase("true")) {
							browser.eventList.run("onJavaViewScroll", new String[] { tag.id, String.valueOf(l), String.valueOf(t), String.valueOf(oldl), String.valueOf(oldt) });
						}
					} catch (final Exception e) {}
				}

				@Override
				public int getSolidColor() {
					try {
						ViewTag tag = (ViewTag) getTag();
						return tag == null ? Color.BLACK : Color.parseColor(tag.style.fading_edge_y_color);
					} catch (final Exception e) {
						return Color.BLACK;
					}
				}
				
			};
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					final ViewTag tag = (ViewTag) gridView.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaItemClicked", new String[] { tag.id, String.valueOf(position) } );
					}
				}
			});
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					final ViewTag tag = (ViewTag) gridView.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaItemLongClicked", new String[] { tag.id, String.valueOf(position) } );
					}
					return false;
				}
			});
			view = gridView;
		} else if (type.equalsIgnoreCase("Gallery")) {
			canHaveChild = true;
			// The gallery scrolls sideways, so its fading edge takes fading_edge_x_color.
			final Gallery gallery = new Gallery(context) {
				@Override
				protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
					try {
						final ViewTag tag = (ViewTag) getTag();
						if (tag != null && tag.style.event_scroll.equalsIgnoreCase("true")) {
							browser.eventList.run("onJavaViewScroll", new String[] { tag.id, String.valueOf(l), String.valueOf(t), String.valueOf(oldl), String.valueOf(oldt) });
						}
					} catch (final Exception e) {}
				}
				
				@Override
				public int getSolidColor() {
					try {
						ViewTag tag = (ViewTag) getTag();
						return tag == null ? Color.BLACK : Color.parseColor(tag.style.fading_edge_x_color);
					} catch (final Exception e) {
						return Color.BLACK;
					}
				}
				
			};
			// Selection changes are handled by GalleryOnItemSelectedListener, which receives the
			// browser and this gallery.
			gallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener(browser, gallery));
			view = gallery;
		} else if (type.equalsIgnoreCase("ThreeDGallery")) {
			canHaveChild = true;
			// Unlike Gallery, it gets no scroll or fading-edge overrides here, only the shared
			// selection listener.
			final CustomizedGallery gallery = new CustomizedGallery(context);
			gallery.setOnItemSelectedListener(new GalleryOnItemSelectedListener(browser, gallery));
			view = gallery;
		} else if (type.equalsIgnoreCase("PageView")) {
			canHaveChild = true;
			System.gc();
			// PageView takes its page and label backgrounds as constructor arguments, so the style
			// is parsed early and background_color and label_background_color are turned into
			// drawables here.
			final StyleSheet style = new StyleSheet(browser.getContext());
			style.parseStyle(styleString);
			final Drawable back = TorsalorDrawable.getDrawable(browser, style.background_color);
			final Drawable imageBack = TorsalorDrawable.getDrawable(browser, style.label_background_color);
			view = new PageView(browser, name, styleString, null, null, back, imageBack);
		} else if (type.equalsIgnoreCase("ImageView")) {
			view= new ImageView(context);
		} else if (type.equalsIgnoreCase("ImageButton")) {
			view = new ImageButton(context);
		} else if (type.equalsIgnoreCase("TextView")) {
			view = new TextView(context);
		} else if (type.equalsIgnoreCase("EditText")) {
			final EditText editText = new EditText(context);
			// Every edit, whether typed or set in code, sends the whole current text to
			// onJavaEditTextChanged after passing it through Escape.escape. The before-change and
			// on-change hooks are left empty.
			editText.addTextChangedListener(new TextWatcher(){
				public void afterTextChanged(final Editable s) {
					final ViewTag tag = (ViewTag) editText.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaEditTextChanged", new String[] { tag.id, Escape.escape(editText.getText().toString()) } );
					}
				}
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
			});
			view = editText;
		} else if (type.equalsIgnoreCase("Button")) {
			view = new Button(context);
		} else if (type.equalsIgnoreCase("ToggleButton")) {
			view = new ToggleButton(context);
		} else if (type.equalsIgnoreCase("RadioButton")) {
			view = new RadioButton(context);
		} else if (type.equalsIgnoreCase("CheckBox")) {
			view = new CheckBox(context);
		} else if (type.equalsIgnoreCase("DigitalClock")) {
			view = new DigitalClock(context);
		} else if (type.equalsIgnoreCase("AnalogClock")) {
			view = new AnalogClock(context);
		} else if (type.equalsIgnoreCase("WebView") || type.equalsIgnoreCase("Browser") || type.equalsIgnoreCase("BrowserDiv")) {
			view = new BrowserDiv(context, browser, null);
		} else if (type.equalsIgnoreCase("Label") || type.equalsIgnoreCase("LabelDiv")) {
			view = new LabelDiv(context);
		} else if (type.equalsIgnoreCase("Progress") || type.equalsIgnoreCase("ProgressDiv")) {
			view = new ProgressDiv(context);
		} else if (type.equalsIgnoreCase("ProgressBar")) {
			// The style chooses the constructor. Mode "circular" in any case gives the default
			// spinning bar. Any other mode gives the horizontal style with a range of 0 to 100,
			// the same scale setStyle clamps progress to.
			final StyleSheet style = new StyleSheet(browser.getContext());
			style.parseStyle(styleString);
			final ProgressBar progressBar;
			if (style.mode.equalsIgnoreCase("circular")) {
				progressBar = new ProgressBar(context);
			} else {
				progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setMax(100);
			}
			view = progressBar;
		} else if (type.equalsIgnoreCase("SeekBar")) {
			final SeekBar seekBar = new SeekBar(context);
			// A range of 0 to 100 lets progress be read as a percent, which is the form setStyle
			// writes.
			seekBar.setMax(100);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
					// Only changes made by the user are reported, so setProgress calls from
					// setStyle do not echo back. The new value is also written into
					// tag.style.progress in percent form, for example "42%", which is the form
					// setStyle reads.
					if (fromUser) {
						final ViewTag tag = (ViewTag) seekBar.getTag();
						if (tag != null) {
							tag.style.progress = String.valueOf(progress) + "%";
							browser.eventList.run("onJavaSeekBarChanged", new String[] { tag.id, String.valueOf(progress) } );
						}
					}
				}
				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {}
				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {}
			});
			view = seekBar;
		} else if (type.equalsIgnoreCase("RatingBar")) {
			final RatingBar ratingBar = new RatingBar(context);
			// setMax sets the progress range; the number of stars and the step size come later
			// from setStyle.
			ratingBar.setMax(100);
			ratingBar.setIsIndicator(false);
			ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(final RatingBar ratingBar, final float rating, final boolean fromUser) {
					// Only user changes are reported. The rating is a float such as 3.5 and is
					// sent as its string form.
					if (fromUser) {
						final ViewTag tag = (ViewTag) ratingBar.getTag();
						if (tag != null) {
							browser.eventList.run("onJavaRatingBarChanged", new String[] { tag.id, String.valueOf(rating) } );
						}
					}
				}
			});
			view = ratingBar;
		} else if (type.equalsIgnoreCase("DatePicker")) {
			final DatePicker datePicker = new DatePicker(context);
			final Calendar cal = Calendar.getInstance();
			// Starts at today's date. Calendar months are zero-based, so the listener adds one:
			// March arrives as monthOfYear 2 and is sent as "3".
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
					final ViewTag tag = (ViewTag) view.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaDatePickerChanged", new String[] { tag.id, String.valueOf(year), String.valueOf(monthOfYear + 1), String.valueOf(dayOfMonth) } );
					}
				}
			});
			view = datePicker;
		} else if (type.equalsIgnoreCase("TimePicker")) {
			final TimePicker timePicker = new TimePicker(context);
			final Calendar cal = Calendar.getInstance();
			// Starts at the current hour and minute in 24-hour form. setStyle later switches to
			// 12-hour form only when format is "12".
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
			timePicker.setIs24HourView(true);
			timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				@Override
				public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
					final ViewTag tag = (ViewTag) view.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaTimePickerChanged", new String[] { tag.id, String.valueOf(hourOfDay), String.valueOf(minute) } );
					}
				}
			});
			view = timePicker;
		} else if (type.equalsIgnoreCase("ZoomControls")) {
			final ZoomControls zoomControls = new ZoomControls(context);
			// Both buttons send the same event; the second argument tells them apart: "zoomIn" or
			// "zoomOut".
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final ViewTag tag = (ViewTag) zoomControls.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaZoomControlPressed", new String[] { tag.id, "zoomIn" } );
					}
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final ViewTag tag = (ViewTag) zoomControls.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaZoomControlPressed", new String[] { tag.id, "zoomOut" } );
					}
				}
			});
			view = zoomControls;
		} else if (type.equalsIgnoreCase("VideoView")) {
			view = new VideoView(browser, name, "", true, false);
		} else if (type.equalsIgnoreCase("ImageSwitcher")) {
			// Two ImageView children are added because setStyle styles getChildAt(0) and
			// getChildAt(1) and casts them to ImageView.
			view = new ImageSwitcher(context);
			((ImageSwitcher) view).addView(new ImageView(context));
			((ImageSwitcher) view).addView(new ImageView(context));
		} else if (type.equalsIgnoreCase("TextSwitcher")) {
			// Two TextView children are added for the same reason: setStyle casts children 0 and 1
			// to TextView.
			view = new TextSwitcher(context);
			((TextSwitcher) view).addView(new TextView(context));
			((TextSwitcher) view).addView(new TextView(context));
		} else if (type.equalsIgnoreCase("SurfaceView")) {
			final SurfaceView surfaceView = new SurfaceView(context);
			final SurfaceHolder surfaceHolder = surfaceView.getHolder();
			// Surface lifecycle changes go to onJavaSurfaceChanged with a state word. Only
			// "resized" carries format, width and height. The other states send empty strings, so
			// there are always five arguments.
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
					final ViewTag tag = (ViewTag) surfaceView.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaSurfaceChanged", new String[] { tag.id, "resized", String.valueOf(format), String.valueOf(width), String.valueOf(height) } );
					}
				}
				@Override
				public void surfaceCreated(final SurfaceHolder holder) {
					final ViewTag tag = (ViewTag) surfaceView.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaSurfaceChanged", new String[] { tag.id, "created", "", "", "" } );
						// After the created event is sent, tag.resumeRunnable is run if it is set.
						if (tag.resumeRunnable != null) {
							tag.resumeRunnable.run();
						}
					}
				}
				@Override
				public void surfaceDestroyed(final SurfaceHolder holder) {
					final ViewTag tag = (ViewTag) surfaceView.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaSurfaceChanged", new String[] { tag.id, "destroyed", "", "", "" } );
					}
				}
			});
			surfaceHolder.setFixedSize(-1, -1);
			// A translucent format, a transparent background and z-order on top let the surface
			// draw above the window with see-through areas. setSurfaceViewStyle may later change
			// the z-order and the format.
			surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
			surfaceView.setBackgroundColor(Color.TRANSPARENT);
			surfaceView.setZOrderOnTop(true);
			view = surfaceView;
		} else if (type.equalsIgnoreCase("Chronometer")) {
			final Chronometer chronometer = new Chronometer(context);
			// Each tick sends the chronometer's currently shown text to onJavaChronometerChanged.
			chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(final Chronometer chronometer) {
					final ViewTag tag = (ViewTag) chronometer.getTag();
					if (tag != null) {
						browser.eventList.run("onJavaChronometerChanged", new String[] { tag.id, chronometer.getText().toString() } );
					}
				}
			});
			view = chronometer;
		} else {
			// Unknown types return null, and the view built for them is not kept.
			return null;
		}
		try { 
			// RelativeLayout rules find their sibling views by this view id.
			view.setId(id);
			// Key presses are passed on to browser.onKeyDown. Returning false lets the view still
			// handle the key itself.
			view.setOnKeyListener(new View.OnKeyListener() {				
				@Override
				public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
					browser.onKeyDown(keyCode, event);
					return false;
				}
			});
			// The tag is created and attached before setStyle runs, because setStyle and the
			// listeners read it through getTag.
			final ViewTag tag = new ViewTag(context, name, id, type, view, canHaveChild);
			view.setTag(tag);
			// The exact style string "debug" skips styling, leaving framework defaults and a tag
			// whose style was not parsed here.
			if (!styleString.equals("debug")) {
				setStyle(browser, tag, styleString, torsalorJavaView);
			}
			return tag;
		} catch (Exception e) {
			// A failure is reported to the browser under a fixed label, and the caller gets null
			// instead of a half-built tag.
			browser.exception("Native-view Creation", e);
			return null;
		}
	}
	
	/**
	 * Restyles a view from a style string. create calls it first, and it can be called again later
	 * with the same tag. Defaults for the type are prepended, so declarations from styleString
	 * come later in the string. The parsed result is stored in tag.style, and every later step
	 * reads from it. Layout params are chosen by position, then the type-specific steps run. Most
	 * of those steps catch and report their own exceptions, so one failing step does not stop the
	 * others.
	 */
	public static void setStyle(final Browser browser, final ViewTag tag, String styleString, TorsalorJavaView torsalorJavaView) {
		//----- Set default value.
		if (tag.type.equalsIgnoreCase("Button")) {
			// Example: a Button with styleString "width:200;" is parsed as the Button defaults
			// followed by "width:200;". Both width:wrapcontent and width:200 then appear, and the
			// caller's value comes later.
			styleString = "min-height:24;width:wrapcontent;height:wrapcontent;label-padding:0 20 2 20;label-background-color:default;background-color:default;color:#000000;" + styleString;
		} else if (tag.type.equalsIgnoreCase("ImageButton")) {
			styleString = "width:wrapcontent;height:wrapcontent;icon-padding:10 10 15 10;background-color:default;icon-background-color:default;" + styleString;
		} else if (tag.type.equalsIgnoreCase("ToggleButton")) {
			styleString = "width:100;height:60;label-padding-bottom:15px;label-background-color:default;background-color:default;color:#000000;" + styleString;
		} else if (tag.type.equalsIgnoreCase("EditText")) {
			styleString = "min-height:24;height:wrapcontent;label-padding:3 10 5 10;label-background-color:default;background-color:default;color:#000000;text-align:left;" + styleString;
		} else if (tag.type.equalsIgnoreCase("RadioButton")) {
			styleString = "min-height:40;height:wrapcontent;label-padding:8 5 8 40;text-align:left;" + styleString;
		} else if (tag.type.equalsIgnoreCase("CheckBox")) {
			styleString = "min-height:40;height:wrapcontent;label-padding:8 5 8 40;text-align:left;" + styleString;
		} else if (tag.type.equalsIgnoreCase("Chronometer")) {
			styleString = "duration:0;" + styleString;
		} else if (tag.type.equalsIgnoreCase("ProgressBar")) {
			styleString = "label-background-color:default;background-color:default;progress-color:default;height:wrapcontent;" + styleString;
		} else if (tag.type.equalsIgnoreCase("SeekBar")) {
			// Here the caller's string sits between the defaults and a trailing
			// height:wrapcontent, so height is the last declaration whatever the caller passed.
			// RatingBar does the same with both width and height.
			styleString = "label-background-color:default;background-color:default;progress-color:default;" + styleString + ";height:wrapcontent;";
		} else if (tag.type.equalsIgnoreCase("RatingBar")) {
			styleString = "label-background-color:default;background-color:default;progress-color:default;" + styleString + ";width:wrapcontent;height:wrapcontent;";
		} else if (tag.type.equalsIgnoreCase("Spinner")) {
			styleString = "width:wrapcontent;height:wrapcontent;label-background-color:default;background-color:default;color:black;font-size:16px;padding:6 55 10 15;label-padding:0;" + styleString;
		} else if (tag.type.equalsIgnoreCase("DatePicker")) {
			styleString = "width:wrapcontent;height:wrapcontent;" + styleString;
		} else if (tag.type.equalsIgnoreCase("TimePicker")) {
			styleString = "width:wrapcontent;height:wrapcontent;" + styleString;
		} else if (tag.type.equalsIgnoreCase("ZoomControls")) {
			styleString = "width:wrapcontent;height:wrapcontent;" + styleString;
		} else if (tag.type.equalsIgnoreCase("Gallery") || tag.type.equalsIgnoreCase("ThreeDGallery")) {
			// Gallery defaults make the gallery and its images fill their space. Unselected items
			// get alpha 0.9, spacing is 0 and the animation lasts 200 ms; the gallery step below
			// reads these values back.
			styleString = "width:fillparent;height:fillparent;icon-height:fillparent;icon-width:fillparent;background-color:#000000;icon-background-color:default;label-background-color:default;" +
					"icon-alpha:0.9;horizontal-spacing:0;duration:200;" + styleString;
		} else if (tag.type.equalsIgnoreCase("SurfaceView")) {
			// These defaults match the setup done in create. Format "default" makes
			// setSurfaceViewStyle leave the pixel format unchanged.
			styleString = "width:fillparent;height:fillparent;background-color:transparent;format:default;mode:ZOrderOnTop;" + styleString;
		} else if (tag.type.equalsIgnoreCase("ListView")) {
			styleString = "horizontal-line:#888888;vertical-spacing:1;" + styleString;
		} else if (tag.type.equalsIgnoreCase("ViewFlipper")) {
			styleString = "duration:2000;" + styleString;
		}
		//----- Fill style sheet.
		tag.style.parseStyle(styleString);
		
		//----- Set view style.
		if (tag.type.equalsIgnoreCase("WebView") || tag.type.equalsIgnoreCase("Browser") || tag.type.equalsIgnoreCase("BrowserDiv")) {
			((BrowserDiv) tag.view).setStyle(styleString);
		} else if (tag.type.equalsIgnoreCase("Div")) {
			((Div) tag.view).setStyle(styleString);
			// Div, LabelDiv and ProgressDiv style themselves, so only touch handling is done here.
			// tag.touchEvent records whether a touch listener is installed. "true" installs one
			// only when none is there, and "false" removes it only when one is there. Any other
			// value leaves the state as it is, so repeated setStyle calls never stack listeners.
			if (tag.style.event_touch.equalsIgnoreCase("true") && !tag.touchEvent) {
				tag.touchEvent = true;
				tag.view.setClickable(true);
				tag.view.setOnTouchListener(new ViewOnTouchListener(browser, tag.id, tag.style.event_touchmove.equalsIgnoreCase("true"), null));
			} else if (tag.style.event_touch.equalsIgnoreCase("false") && tag.touchEvent) {
				tag.touchEvent = false;
				tag.view.setClickable(false);
				tag.view.setOnTouchListener(null);
			}
		} else if (tag.type.equalsIgnoreCase("Label") || tag.type.equalsIgnoreCase("LabelDiv")) {
			((LabelDiv) tag.view).setStyle(styleString);
			// Same touch toggle as for Div, applied to the LabelDiv.
			if (tag.style.event_touch.equalsIgnoreCase("true") && !tag.touchEvent) {
				tag.touchEvent = true;
				tag.view.setClickable(true);
				tag.view.setOnTouchListener(new ViewOnTouchListener(browser, tag.id, tag.style.event_touchmove.equalsIgnoreCase("true"), null));
			} else if (tag.style.event_touch.equalsIgnoreCase("false") && tag.touchEvent) {
				tag.touchEvent = false;
				tag.view.setClickable(false);
				tag.view.setOnTouchListener(null);
			}
		} else if (tag.type.equalsIgnoreCase("Progress") || tag.type.equalsIgnoreCase("ProgressDiv")) {
			((ProgressDiv) tag.view).setStyle(styleString);
			// Same touch toggle again, applied to the ProgressDiv.
			if (tag.style.event_touch.equalsIgnoreCase("true") && !tag.touchEvent) {
				tag.touchEvent = true;
				tag.view.setClickable(true);
				tag.view.setOnTouchListener(new ViewOnTouchListener(browser, tag.id, tag.style.event_touchmove.equalsIgnoreCase("true"), null));
			} else if (tag.style.event_touch.equalsIgnoreCase("false") && tag.touchEvent) {
				tag.touchEvent = false;
				tag.view.setClickable(false);
				tag.view.setOnTouchListener(null);
			}
		} else {
			// Every other type gets the generic visibility, background, padding, scroll bar and
			// touch settings.
			ViewStyle.setViewStyle(browser, tag.view, tag.style);
		}
		// position decides which kind of layout params is used, and it has to match the parent's
		// layout. absolute places the view at left and top inside an AbsoluteLayout. relative
		// builds rules from the left and top words. table sets the column and span inside a
		// TableRow.
		if (tag.style.position.equalsIgnoreCase("absolute")) {
			// Minimum width and height come from min_width and min_height, with 0 passed as the
			// fallback.
			tag.view.setMinimumWidth(Utilities.getInt(tag.style.min_width, 0));
			tag.view.setMinimumHeight(Utilities.getInt(tag.style.min_height, 0));
			tag.view.setLayoutParams(new AbsoluteLayout.LayoutParams(tag.style.getWidth(), tag.style.getHeight(), tag.style.getLeft(), tag.style.getTop()));
		} else if (tag.style.position.equalsIgnoreCase("relative")) {
			tag.view.setMinimumWidth(Utilities.getInt(tag.style.min_width, 0));
			tag.view.setMinimumHeight(Utilities.getInt(tag.style.min_height, 0));
			// For relative positioning, left and top are passed as raw strings, because they hold
			// words such as "rightof/title" rather than numbers.
			tag.view.setLayoutParams(getRelativeLayoutParams(torsalorJavaView, tag.style.getWidth(), tag.style.getHeight(), tag.style.left, tag.style.top));
		} else if (tag.style.position.equalsIgnoreCase("table")) {
			tag.view.setMinimumWidth(Utilities.getInt(tag.style.min_width, 0));
			tag.view.setMinimumHeight(Utilities.getInt(tag.style.min_height, 0));
			final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(tag.style.getWidth(), tag.style.getHeight());
			// index sets the column only when it is 0 or more, and column_span sets the span only
			// when it is above 1. Example: index "2" with column-span "3" puts the view in column
			// 2 across three columns. Values that fall back to -1 and 0 keep the TableRow
			// defaults.
			final int column = Utilities.getInt(tag.style.index, -1);
			if (column >= 0) layoutParams.column = column;
			final int span = Utilities.getInt(tag.style.column_span, 0);
			if (span > 1) layoutParams.span = span;
			tag.view.setLayoutParams(layoutParams);
		} else if (tag.view.getParent() == null) {
			tag.view.setMinimumWidth(Utilities.getInt(tag.style.min_width, 0));
			tag.view.setMinimumHeight(Utilities.getInt(tag.style.min_height, 0));
			tag.view.setLayoutParams(tag.style.getLayoutParams());
		}
		//----- Set TextView style.
		if (tag.type.equalsIgnoreCase("TextView") || tag.type.equalsIgnoreCase("EditText")
				|| tag.type.equalsIgnoreCase("Button") || tag.type.equalsIgnoreCase("RadioButton")
				|| tag.type.equalsIgnoreCase("CheckBox") || tag.type.equalsIgnoreCase("ToggleButton")
				|| tag.type.equalsIgnoreCase("Chronometer") || tag.type.equalsIgnoreCase("DigitalClock")) {
			// Each listed type is built as a TextView or a subclass of it in create, so this cast
			// holds.
			setTextViewStyle(browser, (TextView) tag.view, tag.style);
		}
		if (tag.type.equalsIgnoreCase("EditText")) {
			// Runs after setTextViewStyle, so the single-line setting made from white_space for
			// EditText is applied last.
			setEditTextStyle(browser, (EditText) tag.view, tag.style);
		}
		if (tag.type.equalsIgnoreCase("ImageView") || tag.type.equalsIgnoreCase("ImageButton")) {
			// ImageButton extends ImageView, so both types share the image styling.
			setImageViewStyle(browser, (ImageView) tag.view, tag.style);
		}
		//----- SurfaceView specialized.
		if (tag.type.equalsIgnoreCase("SurfaceView")) {
			setSurfaceViewStyle(browser, (SurfaceView) tag.view, tag.style);
		}
		if (tag.type.equalsIgnoreCase("VideoView")) {
			try {
				final VideoView videoView = (VideoView) tag.view;
				// Looping comes from mode "loop" or "looping", and scale keeping from format
				// "fixscale". path is replaced only when it differs once both sides are trimmed,
				// so restyling with the same path leaves it untouched.
				videoView.setZOrderOnTop(true);
				videoView.isLooping = tag.style.mode.equalsIgnoreCase("loop") || tag.style.mode.equalsIgnoreCase("looping");
				videoView.isKeepScale = tag.style.format.equalsIgnoreCase("fixscale");
				if (!tag.style.path.trim().equals(videoView.path.trim())) {
					videoView.path = tag.style.path;
				}
			} catch (Exception e) {
				browser.exception("SetStyle/VideoView", e);
			}
		}
		//----- LinearLayout specialized.
		if (tag.type.equalsIgnoreCase("LinearLayout") || tag.type.equalsIgnoreCase("RadioGroup")) {
			try {
				final LinearLayout linearLayout = (LinearLayout) tag.view;
				// Orientation "x" or "horizontal" lays children out in a row; any other value,
				// empty included, lays them out in a column. RadioGroup extends LinearLayout, so
				// the cast holds for both types.
				linearLayout.setOrientation(tag.style.orientation.equalsIgnoreCase("x") || tag.style.orientation.equalsIgnoreCase("horizontal") ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
				linearLayout.setGravity(tag.style.getGravity());
			} catch (Exception e) {
				browser.exception("SetStyle/LinearLayout", e);
			}
		}
		//----- Chronometer specialized.
		if (tag.type.equalsIgnoreCase("Chronometer")) {
			try {
				final Chronometer chronometer = (Chronometer) tag.view;
				if (!tag.style.format.trim().equals("")) {
					chronometer.setFormat(tag.style.format);
				}
				// The chronometer shows elapsed real time minus base, so setting base to now plus
				// duration shifts the reading. The default duration of 0 starts it at zero; 5000
				// starts it five seconds below zero. Each restyle resets the base this way.
				chronometer.setBase(SystemClock.elapsedRealtime() + Utilities.getInt(tag.style.duration, 0));
			} catch (Exception e) {
				browser.exception("SetStyle/Chronometer", e);
			}
		}
		//----- ProgressBar specialized.
		if (tag.type.equalsIgnoreCase("ProgressBar")) {
			try {
				final ProgressBar progressBar = (ProgressBar) tag.view;
				final Drawable drawable = TorsalorDrawable.getDrawable(browser, tag.style.progress_color, null);
				// mode is compared case-sensitively here. When progress_color yields no drawable,
				// the current drawable is kept.
				if (tag.style.mode.equals("indetermination")) {// 不确定型
					progressBar.setIndeterminate(true);
					if (drawable != null) {
						progressBar.setIndeterminateDrawable(drawable);
					}
				} else {// 确定型
					progressBar.setIndeterminate(false);
					if (drawable != null) {
						progressBar.setProgressDrawable(drawable);
					}
					// The percent sign is removed and the value is clamped to 0 to 100: "42%"
					// gives 42, "150%" gives 100 and "-5" gives 0.
					int progress = Utilities.getInt(tag.style.progress.replace("%", "").trim(), 0);
					progress = progress < 0 ? 0 : progress;
					progress = progress > 100 ? 100 : progress;
					progressBar.setProgress(progress);
				}
			} catch (Exception e) {
				browser.exception("SetStyle/ProgressBar", e);
			}
		}
		//----- SeekBar specialized.
		if (tag.type.equalsIgnoreCase("SeekBar")) {
			try {
				final SeekBar seekBar = (SeekBar) tag.view;
				final Drawable drawable = TorsalorDrawable.getDrawable(browser, tag.style.progress_color, null);
				if (drawable != null) {
					seekBar.setProgressDrawable(drawable);
				}
				int progress = Utilities.getInt(tag.style.progress.replace("%", "").trim(), 0);
				progress = progress < 0 ? 0 : progress;
				progress = progress > 100 ? 100 : progress;
				seekBar.setProgress(progress);
			} catch (Exception e) {
				browser.exception("SetStyle/SeekBar", e);
			}
		}
		//----- RatingBar specialized.
		if (tag.type.equalsIgnoreCase("RatingBar")) {
			try {
				final RatingBar ratingBar = (RatingBar) tag.view;
				final Drawable drawable = TorsalorDrawable.getDrawable(browser, tag.style.progress_color, null);
				if (drawable != null) {
					ratingBar.setProgressDrawable(drawable);
				}
				// The number of stars and the step size have 5 and 0.5 passed as fallbacks. Mode
				// "indicator" makes the bar read-only; any other mode lets the user rate.
				ratingBar.setNumStars(Utilities.getInt(tag.style.rating_stars.trim(), 5));
				ratingBar.setStepSize(Utilities.getFloat(tag.style.rating_step.trim(), 0.5f));
				ratingBar.setIsIndicator(tag.style.mode.equalsIgnoreCase("indicator"));
			} catch (Exception e) {
				browser.exception("SetStyle/RatingBar", e);
			}
		}
		//----- Spinner specialized.
		if (tag.type.equalsIgnoreCase("Spinner")) {
			try {
				final Spinner spinner = (Spinner) tag.view;
				// label_type decides how label becomes the prompt. "html" keeps the parsed markup.
				// "string" parses the HTML and keeps only the plain text. Any other non-empty
				// value uses label as it is. An empty label_type leaves the prompt unchanged.
				if (!tag.style.label_type.trim().equals("")) {
					if (tag.style.label_type.equalsIgnoreCase("html")) {
						spinner.setPrompt(Html.fromHtml(tag.style.label));
					} else if (tag.style.label_type.equalsIgnoreCase("string")) {
						spinner.setPrompt(Html.fromHtml(tag.style.label).toString());
					} else {
						spinner.setPrompt(tag.style.label);
					}
				}
			} catch (Exception e) {
				browser.exception("SetStyle/Spinner", e);
			}
		}
		//----- Gallery specialized.
		if (tag.type.equalsIgnoreCase("Gallery") || tag.type.equalsIgnoreCase("ThreeDGallery")) {
			try {
				final Gallery gallery = (Gallery) tag.view;
				// Gravity, unselected alpha, animation duration and spacing are read from the
				// style, with the gallery defaults prepended above unless the caller overrides
				// them. A duration that does not parse falls back to 200 ms.
				gallery.setGravity(tag.style.getGravity());
				gallery.setUnselectedAlpha(tag.style.getIconAlpha());
				gallery.setAnimationDuration(Utilities.getInt(tag.style.duration, 200));
				gallery.setSpacing(tag.style.getHorizontalSpacing());
			} catch (Exception e) {
				browser.exception("SetStyle/Gallery", e);
			}
		}
		//----- ImageSwitcher specialized.
		if (tag.type.equalsIgnoreCase("ImageSwitcher")) {
			// Both children created in create are styled alike, so the image switched in next
			// looks the same as the current one.
			setImageViewStyle(browser, (ImageView)((ImageSwitcher) tag.view).getChildAt(0), tag.style);
			setImageViewStyle(browser, (ImageView)((ImageSwitcher) tag.view).getChildAt(1), tag.style);
		}
		//----- TextSwitcher specialized.
		if (tag.type.equalsIgnoreCase("TextSwitcher")) {
			setTextViewStyle(browser, (TextView)((TextSwitcher) tag.view).getChildAt(0), tag.style);
			setTextViewStyle(browser, (TextView)((TextSwitcher) tag.view).getChildAt(1), tag.style);
		}
		//----- ViewFlipper specialized.
		if (tag.type.equalsIgnoreCase("ViewFlipper")) {
			// Sets the flip interval in milliseconds from duration, which defaults to 2000 through
			// the prepended declaration.
			try {
				((ViewFlipper) tag.view).setFlipInterval(Utilities.getInt(tag.style.duration, 2000));
			} catch (Exception e) {
				browser.exception("SetStyle/In and out animation.", e);
			}
		}
		//----- ListView specialized.
		if (tag.type.equalsIgnoreCase("ListView")) {
			try {
				final ListView listView = (ListView) tag.view;
				// The divider changes only when horizontal_line yields a drawable. Its height then
				// comes from vertical_spacing, which defaults to 1.
				final Drawable drawable = TorsalorDrawable.getDrawable(browser, tag.style.horizontal_line);
				if (drawable != null) {
					listView.setDivider(drawable);
					listView.setDividerHeight(tag.style.getVerticalSpacing());
				}
			} catch (Exception e) {
				browser.exception("SetStyle/ListView", e);
			}
		}
		//----- GridView specialized.
		if (tag.type.equalsIgnoreCase("GridView")) {
			try {
				final GridView gridView = (GridView) tag.view;
				gridView.setGravity(tag.style.getGravity());
				// format picks the stretch mode by name in any case; an unknown or empty value
				// gives NO_STRETCH. A column_number above 0 fixes the number of columns. Otherwise
				// AUTO_FIT fits as many columns of the set column width as the space allows.
				int stretch = GridView.NO_STRETCH;
				if (tag.style.format.equalsIgnoreCase("STRETCH_SPACING")) {
					stretch = GridView.STRETCH_SPACING;
				} else if (tag.style.format.equalsIgnoreCase("STRETCH_SPACING_UNIFORM")) {
					stretch = GridView.STRETCH_SPACING_UNIFORM;
				} else if (tag.style.format.equalsIgnoreCase("STRETCH_COLUMN_WIDTH")) {
					stretch = GridView.STRETCH_COLUMN_WIDTH;
				}
				gridView.setStretchMode(stretch);
				final int numOfColumns = Utilities.getInt(tag.style.column_number, 0);
				gridView.setNumColumns(numOfColumns > 0 ? numOfColumns: GridView.AUTO_FIT);
				gridView.setColumnWidth(tag.style.getColumnWidth());
				gridView.setHorizontalSpacing(tag.style.getHorizontalSpacing());
				gridView.setVerticalSpacing(tag.style.getVerticalSpacing());
			} catch (Exception e) {
				browser.exception("SetStyle/GridView", e);
			}
		}
		//----- DatePicker specialized.
		if (tag.type.equalsIgnoreCase("DatePicker")) {
			try {
				// label_visibility and enable are lists separated by "|", with one entry per
				// field. Each list is applied only when it has exactly three entries. Example:
				// "shown|shown|hidden" hides the third field, and "true|false|true" disables the
				// second. The picker's first child is taken as the group that holds the three
				// fields; if it is laid out otherwise, the cast or a lookup throws and the error
				// is reported.
				final String[] shown = tag.style.label_visibility.split("\\|");
				if (shown.length == 3) {
					final ViewGroup pickerGroup = (ViewGroup) ((DatePicker) tag.view).getChildAt(0);
					pickerGroup.getChildAt(0).setVisibility(shown[0].equalsIgnoreCase("hidden") ? View.GONE : View.VISIBLE);
					pickerGroup.getChildAt(1).setVisibility(shown[1].equalsIgnoreCase("hidden") ? View.GONE : View.VISIBLE);
					pickerGroup.getChildAt(2).setVisibility(shown[2].equalsIgnoreCase("hidden") ? View.GONE : View.VISIBLE);
				}
				final String[] enabled = tag.style.enable.split("\\|");
				if (enabled.length == 3) {
					final ViewGroup pickerGroup = (ViewGroup) ((DatePicker) tag.view).getChildAt(0);
					pickerGroup.getChildAt(0).setEnabled(!enabled[0].equalsIgnoreCase("false"));
					pickerGroup.getChildAt(1).setEnabled(!enabled[1].equalsIgnoreCase("false"));
					pickerGroup.getChildAt(2).setEnabled(!enabled[2].equalsIgnoreCase("false"));
				}
			} catch (Exception e) {
				browser.exception("SetStyle/DatePicker", e);
			}
		}
		//----- TimePicker specialized.
		if (tag.type.equalsIgnoreCase("TimePicker")) {
			try {
				((TimePicker) tag.view).setIs24HourView(!tag.style.format.equals("12"));
				final String[] shown = tag.style.label_visibility.split("\\|");
				if (shown.length == 2) {
					final ViewGroup pickerGroup = (ViewGroup) ((TimePicker) tag.view).getChildAt(0);
					pickerGroup.getChildAt(0).setVisibility(shown[0].equalsIgnoreCase("hidden") ? View.GONE : View.VISIBLE);
					pickerGroup.getChildAt(1).setVisibility(shown[1].equalsIgnoreCase("hidden") ? View.GONE : View.VISIBLE);
				}
				final String[] enabled = tag.style.enable.split("\\|");
				if (enabled.length == 2) {
					final ViewGroup pickerGroup = (ViewGroup) ((TimePicker) tag.view).getChildAt(0);
					pickerGroup.getChildAt(0).setEnabled(!enabled[0].equalsIgnoreCase("false"));
					pickerGroup.getChildAt(1).setEnabled(!enabled[1].equalsIgnoreCase("false"));
				}
			} catch (Exception e) {
				browser.exception("SetStyle/DatePicker", e);
			}
		}
		// postInvalidate schedules a redraw and may be called from outside the UI thread.
		tag.view.postInvalidate();
	}
	
	/**
	 * Applies the settings common to every view. Only the touch block needs the ViewTag on the
	 * view. If that block throws, for example because no tag is set, the inner catch ends it
	 * quietly. Any other failure is reported by the outer catch and skips the remaining steps.
	 */
	public static void setViewStyle(final Browser browser, final View view, final StyleSheet style) {
		try {
			// Both "hidden" and "gone" remove the view from layout. "invisible" hides it but keeps
			// its space. Any other value makes it visible.
			if (style.visibility.equalsIgnoreCase("hidden") || style.visibility.equalsIgnoreCase("gone")) {
				view.setVisibility(View.GONE);
			} else if (style.visibility.equalsIgnoreCase("invisible")) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			final Drawable back = TorsalorDrawable.getDrawable(browser, style.background_color, null);
			if (back != null) {
				// A null drawable leaves the existing background in place.
				view.setBackgroundDrawable(back);
			}
			view.setPadding(style.getPaddingLeft(), style.getPaddingTop(), style.getPaddingRight(), style.getPaddingBottom());
			if (style.overflow_x.equalsIgnoreCase("visible")) {
				view.setHorizontalFadingEdgeEnabled(true);
				// A view has a single fading edge length, so when both overflow_x and overflow_y
				// are "visible", the y length, set second, wins; the same applies to the scroll
				// bar style. The length must be an integer with an optional px suffix, so "12px"
				// gives 12. Anything else throws, and the outer catch ends setViewStyle.
				view.setFadingEdgeLength(Integer.parseInt(style.fading_edge_x_length.toLowerCase().replaceAll("px", "")));
				if (style.scrollbar_x.equalsIgnoreCase("hidden")) {
					view.setHorizontalScrollBarEnabled(false);
				} else {
					view.setHorizontalScrollBarEnabled(true);
					view.setScrollBarStyle(style.getScrollbarXStyle());
					// scrollbar_x "visible" keeps the bar shown and "hidden" disables it; any
					// other value lets the bar fade out when idle.
					view.setScrollbarFadingEnabled(!style.scrollbar_x.equalsIgnoreCase("visible"));
				}
			}
			if (style.overflow_y.equalsIgnoreCase("visible")) {
				view.setVerticalFadingEdgeEnabled(true);
				view.setFadingEdgeLength(Integer.parseInt(style.fading_edge_y_length.toLowerCase().replaceAll("px", "")));
				if (style.scrollbar_y.equalsIgnoreCase("hidden")) {
					view.setVerticalScrollBarEnabled(false);
				} else {
					view.setVerticalScrollBarEnabled(true);
					view.setScrollBarStyle(style.getScrollbarYStyle());
					view.setScrollbarFadingEnabled(!style.scrollbar_y.equalsIgnoreCase("visible"));
				}
			}
			// Sound effects are turned on only for the exact lowercase string "true".
			view.setSoundEffectsEnabled(style.play_sound_effect.equals("true"));
			// Only "false" in any case disables the view; an empty value or any other value
			// enables it.
			view.setEnabled(!style.enable.equalsIgnoreCase("false"));
			try {
				ViewTag tag = (ViewTag) view.getTag();
				// ImageView is skipped because setImageViewStyle installs its touch handling,
				// including multi-touch. ImageButton is not skipped, so its listener is installed
				// here, and setImageViewStyle later finds touchEvent already set.
				if (!tag.type.equalsIgnoreCase("ImageView")) {
					if (tag.type.equalsIgnoreCase("PageView")) {
						// PageView is always made clickable and gets no touch listener here,
						// whatever event_touch says.
						view.setClickable(true);
					}else if (style.event_touch.equalsIgnoreCase("true") && !tag.touchEvent) {
						tag.touchEvent = true;
						view.setClickable(true);
						view.setOnTouchListener(new ViewOnTouchListener(browser, tag.id, style.event_touchmove.equalsIgnoreCase("true"), null));
					} else if (style.event_touch.equalsIgnoreCase("false") && tag.touchEvent) {
						tag.touchEvent = false;
						view.setClickable(false);
						view.setOnTouchListener(null);
					}
				}
			}catch(Exception e){}
		} catch (Exception e) {
			browser.exception("SetStyle/View", e);
		}
	}
	
	/**
	 * Applies label styling to a TextView. It is used for the text widgets and for both
	 * TextSwitcher children. Values are parsed directly, so a font size, shadow value or color
	 * that fails to parse throws. The failure is reported once and the remaining settings are
	 * skipped.
	 */
	public static void setTextViewStyle(final Browser browser, final TextView textView, final StyleSheet style) {
		try {
			final Drawable back = TorsalorDrawable.getDrawable(browser, style.label_background_color, null);
			if (back != null) textView.setBackgroundDrawable(back);
			// For the text widgets this runs after setViewStyle on the same view, so this label
			// padding replaces the padding set there.
			textView.setPadding(style.getLabelPaddingLeft(), style.getLabelPaddingTop(), style.getLabelPaddingRight(), style.getLabelPaddingBottom());
			// setTextSize takes scaled pixels, so "16px" is stripped to 16 and shown at 16 sp.
			textView.setTextSize(Float.parseFloat(style.font_size.toLowerCase().replaceAll("px", "")));
			textView.setTextColor(Color.parseColor(style.color));
			textView.setTypeface(null, style.getTypefaceStyle());
			textView.setGravity(style.getTextGravity());
			// The shadow radius is parsed without removing a px suffix, unlike dx and dy, so it
			// must be a bare number.
			textView.setShadowLayer(Float.parseFloat(style.text_shadow_radius), 
					Float.parseFloat(style.text_shadow_dx.toLowerCase().replaceAll("px", "")),  
					Float.parseFloat(style.text_shadow_dy.toLowerCase().replaceAll("px", "")), 
					Color.parseColor(style.text_shadow_color));
			textView.setAutoLinkMask(style.text_link.equalsIgnoreCase("autolink")? Linkify.ALL : 0);
			// Marquee scrolling needs focus, horizontal scrolling and MARQUEE ellipsizing. A
			// repeat limit of -1 makes it repeat without end.
			if (style.text_overflow.equalsIgnoreCase("marquee")) {
				textView.setFocusable(true);
				textView.setHorizontallyScrolling(true);
				textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textView.setMarqueeRepeatLimit(-1);
				textView.setMovementMethod(ScrollingMovementMethod.getInstance());
			} else {
				if (style.text_overflow.equalsIgnoreCase("start")) {
					textView.setHorizontallyScrolling(false);
					textView.setEllipsize(TextUtils.TruncateAt.START);
				} else if (style.text_overflow.equalsIgnoreCase("end")) {
					textView.setHorizontallyScrolling(false);
					textView.setEllipsize(TextUtils.TruncateAt.END);
				} else if (style.text_overflow.equalsIgnoreCase("middle")) {
					textView.setHorizontallyScrolling(false);
					textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				} else {
					// Any other value turns horizontal scrolling off and leaves the ellipsize
					// setting as it was.
					textView.setHorizontallyScrolling(false);
				}
			}
			final boolean singleLine = style.white_space.equalsIgnoreCase("nowrap");
			textView.setSingleLine(singleLine);
			if(!singleLine){
				// line_height is a percent multiplier: "150%" becomes 150, then 1.5. The fallback
				// of 100 gives 1.0, which is normal spacing. Single-line text skips this step.
				final float mult = Utilities.getInt(style.line_height.toLowerCase().replaceAll("%", ""), 100)/100.0f;
				textView.setLineSpacing(0.0f , mult);
			}
			// Same label_type rule as for the Spinner prompt. An empty label_type keeps the
			// current text, so restyling does not replace text the user has typed.
			if (!style.label_type.trim().equals("")) {
				if (style.label_type.equalsIgnoreCase("html")) {
					textView.setText(Html.fromHtml(style.label));
				} else if (style.label_type.equalsIgnoreCase("string")) {
					textView.setText(Html.fromHtml(style.label).toString());
				} else {
					textView.setText(style.label);
				}
			}
		} catch (Exception e) {
			browser.exception("SetStyle/TextView", e);
		}
	}

	/**
	 * Adds input settings to an EditText after setTextViewStyle has run on it.
	 */
	public static void setEditTextStyle(final Browser browser, final EditText editText, final StyleSheet style) {
		try {
			// This can only turn select-all-on-focus on; a later value of "false" does not turn it
			// off.
			if (style.selectall.equalsIgnoreCase("true")) editText.setSelectAllOnFocus(true);
			final int maxLength = Utilities.getInt(style.maxlength, 0);
			if (maxLength > 0) {
				// setFilters replaces the whole filter list, so the length limit becomes the only
				// filter. Example: "10" limits input to ten characters. A maxlength of 0 or less
				// leaves the filters as they are.
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			}
			// The input type is derived from format by PromptArgumentsSheet.getInputType.
			editText.setInputType(PromptArgumentsSheet.getInputType(style.format));
			editText.setHintTextColor(Color.parseColor(style.hint_color));
			editText.setHint(style.hint);
			editText.setSingleLine(style.white_space.equalsIgnoreCase("nowrap"));
		} catch (Exception e) {
			browser.exception("SetStyle/EditText:", e);
		}
	}

	/**
	 * Styles an ImageView from the icon properties and manages its touch listener. It is used for
	 * ImageView, ImageButton and both ImageSwitcher children.
	 */
	public static void setImageViewStyle(final Browser browser, final ImageView imageView, final StyleSheet style) {
		try {
			imageView.setPadding(style.getIconPaddingLeft(), style.getIconPaddingTop(), style.getIconPaddingRight(), style.getIconPaddingBottom());
			final Drawable back = TorsalorDrawable.getDrawable(browser, style.icon_background_color, null);
			if (back != null) imageView.setBackgroundDrawable(back);
			final Drawable icon = TorsalorDrawable.getDrawable(browser, style.icon_url, null);
			// Only a non-null drawable replaces the current image, so an empty or unresolved
			// icon_url keeps the old picture.
			if (icon != null) imageView.setImageDrawable(icon);
			imageView.setAlpha(style.getIconAlpha());
			// The scale type from the style is set here, but the multi-touch branch below replaces
			// it with CENTER_INSIDE.
			imageView.setScaleType(style.getIconScaleType());
			// The ImageSwitcher children have no tag. When event_touch is "true" or "false",
			// reading from the missing tag throws, and the inner catch quietly ends touch handling
			// for them.
			try {
				final ViewTag tag = (ViewTag) imageView.getTag();
				if (style.event_touch.equalsIgnoreCase("true") && !tag.touchEvent) {
					tag.touchEvent = true;
					imageView.setClickable(true);
					if (style.event_multitouch.equalsIgnoreCase("true")) {
						imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						// With event_multitouch "true", the image gets an ImageMultiTouchListener
						// whose drag threshold comes from distance_threshold, with 0 passed as the
						// fallback. That listener is then handed to the ViewOnTouchListener
						// installed on the image.
						final ImageMultiTouchListener multiTouchListener = new ImageMultiTouchListener(imageView, Utilities.getInt(style.distance_threshold, 0), new ImageMultiTouchListener.OnImageDragedOverThresholdListener() {
							@Override
							public void dragedOverThreshold(final int direction) {
								final String directionStr;
								// Direction codes 0 to 3 map to up, down, left and right; any
								// other code is sent as "unknown".
								switch(direction) {
								case 0:
									directionStr = "up";
									break;
								case 1:
									directionStr = "down";
									break;
								case 2:
									directionStr = "left";
									break;
								case 3:
									directionStr = "right";
									break;
								default:
									directionStr = "unknown";
									break;
								}
								browser.eventList.run("onImageDragedOverThreshold", new String[]{ tag.id, directionStr });
							}
						});
						imageView.setOnTouchListener(new ViewOnTouchListener(browser, tag.id, style.event_touchmove.equalsIgnoreCase("true"), multiTouchListener));
					} else {
						imageView.setOnTouchListener(new ViewOnTouchListener(browser, tag.id, style.event_touchmove.equalsIgnoreCase("true"), null));
					}
				} else if (style.event_touch.equalsIgnoreCase("false") && tag.touchEvent) {
					tag.touchEvent = false;
					imageView.setClickable(false);
					imageView.setOnTouchListener(null);
				}
			} catch (final Exception e) {}
		} catch (Exception e) {
			browser.exception("SetStyle/ImageView", e);
		}
	}
	
	/**
	 * Sets the z-order and the pixel format of a surface from mode and format.
	 */
	public static void setSurfaceViewStyle(final Browser browser, final SurfaceView surfaceView, final StyleSheet style) {
		try {
			// mode picks one of four z-order combinations, and an unknown mode clears both flags.
			// Example: "ZOrderMediaOverlay" puts the surface above other media surfaces but still
			// behind the window.
			if (style.mode.equalsIgnoreCase("ZOrderOnTop")) {
				surfaceView.setZOrderOnTop(true);
				surfaceView.setZOrderMediaOverlay(false);
			} else if (style.mode.equalsIgnoreCase("ZOrderMediaOverlay")) {
				surfaceView.setZOrderOnTop(false);
				surfaceView.setZOrderMediaOverlay(true);
			} else if (style.mode.equalsIgnoreCase("ZOrderOnTopAndMediaOverlay")) {
				surfaceView.setZOrderOnTop(true);
				surfaceView.setZOrderMediaOverlay(true);
			} else {
				surfaceView.setZOrderOnTop(false);
				surfaceView.setZOrderMediaOverlay(false);
			}
			final String stringFormat = style.format.trim();
			// An empty format or "default" returns early and keeps the holder's current format,
			// which is TRANSLUCENT after create.
			if (stringFormat.equals("") || stringFormat.equals("default")) return;
			final int format;
			if (stringFormat.equalsIgnoreCase("A_8")) {
				format = PixelFormat.A_8;
			} else if (stringFormat.equalsIgnoreCase("JPEG")) {
				format = PixelFormat.JPEG;
			} else if (stringFormat.equalsIgnoreCase("L_8")) {
				format = PixelFormat.L_8;
			} else if (stringFormat.equalsIgnoreCase("LA_88")) {
				format = PixelFormat.LA_88;
			} else if (stringFormat.equalsIgnoreCase("OPAQUE")) {
				format = PixelFormat.OPAQUE;
			} else if (stringFormat.equalsIgnoreCase("RGB_332")) {
				format = PixelFormat.RGB_332;
			} else if (stringFormat.equalsIgnoreCase("RGB_565")) {
				format = PixelFormat.RGB_565;
			} else if (stringFormat.equalsIgnoreCase("RGB_888")) {
				format = PixelFormat.RGB_888;
			} else if (stringFormat.equalsIgnoreCase("RGBA_4444")) {
				format = PixelFormat.RGBA_4444;
			} else if (stringFormat.equalsIgnoreCase("RGBA_5551")) {
				format = PixelFormat.RGBA_5551;
			} else if (stringFormat.equalsIgnoreCase("RGBA_8888")) {
				format = PixelFormat.RGBA_8888;
			} else if (stringFormat.equalsIgnoreCase("RGBX_8888")) {
				format = PixelFormat.RGBX_8888;
			} else if (stringFormat.equalsIgnoreCase("TRANSLUCENT")) {
				format = PixelFormat.TRANSLUCENT;
			} else if (stringFormat.equalsIgnoreCase("TRANSPARENT")) {
				format = PixelFormat.TRANSPARENT;
			} else if (stringFormat.equalsIgnoreCase("YCbCr_420_SP") || stringFormat.equalsIgnoreCase("NV21")) {
				format = ImageFormat.NV21;
			} else if (stringFormat.equalsIgnoreCase("YCbCr_422_I") || stringFormat.equalsIgnoreCase("YUY2")) {
				format = ImageFormat.YUY2;
			} else if (stringFormat.equalsIgnoreCase("YCbCr_422_SP") || stringFormat.equalsIgnoreCase("NV16")) {
				format = ImageFormat.NV16;
			} else {
				// An unrecognised name returns without changing the holder format.
				return;
			}
			surfaceView.getHolder().setFormat(format);
		} catch (Exception e) {
			browser.exception("SetStyle/LinearLayout", e);
		}
	}

	/**
	 * Builds RelativeLayout params of the given size and adds at most one horizontal rule and one
	 * vertical rule. left and top each hold a word, optionally followed by "/" and a view name.
	 * The name is turned into an id with torsalorJavaView.getViewUniqueId.
	 */
	public static RelativeLayout.LayoutParams getRelativeLayoutParams(final TorsalorJavaView torsalorJavaView, final int width, final int height, final String left, final String top) {
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		
		// Example: "rightof/title" splits into "rightof" and "title" and gives a RIGHT_OF rule
		// against the id for title. "rightof" alone adds nothing. A plain number such as "10"
		// matches no word, so no horizontal rule is added.
		final String[] verb_l = left.split("\\/");
		if (verb_l[0].equalsIgnoreCase("left")) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else if (verb_l[0].equalsIgnoreCase("right")) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else if (verb_l[0].equalsIgnoreCase("center") || verb_l[0].equalsIgnoreCase("middle")) {
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		} else if (verb_l[0].equalsIgnoreCase("leftof")) {
			if (verb_l.length >= 2 && verb_l[1] != null) {
				layoutParams.addRule(RelativeLayout.LEFT_OF, torsalorJavaView.getViewUniqueId(verb_l[1]));
			}
		} else if (verb_l[0].equalsIgnoreCase("rightof")) {
			if (verb_l.length >= 2 && verb_l[1] != null) {
				layoutParams.addRule(RelativeLayout.RIGHT_OF, torsalorJavaView.getViewUniqueId(verb_l[1]));
			}
		} else if (verb_l[0].equalsIgnoreCase("alignleftof")) {
			if (verb_l.length >= 2 && verb_l[1] != null) {
				layoutParams.addRule(RelativeLayout.ALIGN_LEFT, torsalorJavaView.getViewUniqueId(verb_l[1]));
			}
		} else if (verb_l[0].equalsIgnoreCase("alignrightof")) {
			if (verb_l.length >= 2 && verb_l[1] != null) {
				layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, torsalorJavaView.getViewUniqueId(verb_l[1]));
			}
		}
		
		// The vertical word works the same way. "topof/footer" places the view above footer and
		// "bottomof" places it below. "aligntopof" and "alignbottomof" line up edges. "top",
		// "bottom" and "center" attach the view to the parent.
		final String[] verb_t = top.split("\\/");
		if (verb_t[0].equalsIgnoreCase("top")) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if (verb_t[0].equalsIgnoreCase("bottom")) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if (verb_t[0].equalsIgnoreCase("center") || verb_t[0].equalsIgnoreCase("middle")) {
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		} else if (verb_t[0].equalsIgnoreCase("topof")) {
			if (verb_t.length >= 2 && verb_t[1] != null) {
				layoutParams.addRule(RelativeLayout.ABOVE, torsalorJavaView.getViewUniqueId(verb_t[1]));
			}
		} else if (verb_t[0].equalsIgnoreCase("bottomof")) {
			if (verb_t.length >= 2 && verb_t[1] != null) {
				layoutParams.addRule(RelativeLayout.BELOW, torsalorJavaView.getViewUniqueId(verb_t[1]));
			}
		} else if (verb_t[0].equalsIgnoreCase("aligntopof")) {
			if (verb_t.length >= 2 && verb_t[1] != null) {
				layoutParams.addRule(RelativeLayout.ALIGN_TOP, torsalorJavaView.getViewUniqueId(verb_t[1]));
			}
		} else if (verb_t[0].equalsIgnoreCase("alignbottomof")) {
			if (verb_t.length >= 2 && verb_t[1] != null) {
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, torsalorJavaView.getViewUniqueId(verb_t[1]));
			}
		}
		return layoutParams;
	}
	
}
