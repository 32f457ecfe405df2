/*
 * Turns each touch on a native view into a page event, then lets an optional multi-touch listener
 * decide whether the touch is consumed.
 */
package torsalor.natives;

import android.view.MotionEvent;
import android.view.View;

import torsalor.core.browser.Browser;
import torsalor.dialog.ImageMultiTouchListener;

/**
 * Reports touches to the page: onJavaViewTouch(name, "down"|"move"|"up", x, y); moves only when
 * touchMove. The touch then goes to the multi-touch listener, when there is one.
 */
public class ViewOnTouchListener implements View.OnTouchListener {
	private final Browser mBrowser;
	private final String mId;
	private final boolean mTouchMove;
	private final ImageMultiTouchListener mMultiTouchListener;

	public ViewOnTouchListener(Browser browser, String id, boolean touchMove, ImageMultiTouchListener multiTouchListener) {
		mBrowser = browser;
		mId = id;
		mTouchMove = touchMove;
		mMultiTouchListener = multiTouchListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		String action = null;
		// getActionMasked drops the pointer index, so second-finger ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP events are not matched and send nothing; ACTION_CANCEL sends nothing
		// either.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			action = "down";
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchMove) action = "move";
			break;
		case MotionEvent.ACTION_UP:
			action = "up";
			break;
		}
		if (action != null) {
			// Coordinates are relative to the view and cut to whole pixels by the int cast, e.g.
			// 12.8 becomes 12.
			mBrowser.eventList.run("onJavaViewTouch", new String[] { mId, action, String.valueOf((int) event.getX()), String.valueOf((int) event.getY()) });
		}
		// Returning false, as happens when there is no multi-touch listener, lets the view's own
		// onTouchEvent handle the touch.
		return (mMultiTouchListener != null) && mMultiTouchListener.onTouch(v, event);
	}
}
