/*
 * Turns a LinearLayout into a two-part drawer. onViewAdded makes the first child a tap handle and
 * hides the second. toggle flips one shared open flag, shows or hides the second child, and calls
 * whichever listeners are set. The scroll listener wraps each flip with its start and end calls,
 * though nothing is animated, and the open or close listener fires after that.
 */
package torsalor.natives;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A drawer of two children: tapping the first (the handle) opens or closes the second (the
 * content). It starts closed.
 */
public class SlidingDrawer extends LinearLayout {

	public interface OnDrawerOpenListener {
		public void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		public void onDrawerClosed();
	}

	public interface OnDrawerScrollListener {
		public void onScrollStarted();
		public void onScrollEnded();
	}

	private boolean mOpened = false;
	private OnDrawerOpenListener mOpenListener = null;
	private OnDrawerCloseListener mCloseListener = null;
	private OnDrawerScrollListener mScrollListener = null;

	public SlidingDrawer(Context context, boolean vertical) {
		super(context);
		setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {mOpenListener = listener;}
	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {mCloseListener = listener;}
	public void setOnDrawerScrollListener(OnDrawerScrollListener listener) {mScrollListener = listener;}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Position is checked when each child is added, so the handle must be added first; a third
		// or later child gets no handling.
		if (indexOfChild(child) == 0) {
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle();
				}
			});
		} else if (indexOfChild(child) == 1) {
			// Content added after a toggle takes the current state, so it is visible when the
			// drawer is already open.
			child.setVisibility(mOpened ? View.VISIBLE : View.GONE);
		}
	}

	private void toggle() {
		if (mScrollListener != null) mScrollListener.onScrollStarted();
		mOpened = !mOpened;
		// Guarded so that tapping the handle before any content is added only flips the flag.
		if (getChildCount() > 1) getChildAt(1).setVisibility(mOpened ? View.VISIBLE : View.GONE);
		if (mScrollListener != null) mScrollListener.onScrollEnded();
		if (mOpened && mOpenListener != null) mOpenListener.onDrawerOpened();
		if (!mOpened && mCloseListener != null) mCloseListener.onDrawerClosed();
	}
}
