/*
 * Tracks one touch sequence at a time. Down records the start point; a second pointer starts a
 * pinch that scales from the view's scale at that moment; each move then either rescales or checks
 * the drag distance. mReported makes the drag report fire at most once per gesture, and a pinch
 * blocks it.
 */
package torsalor.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Two fingers pinch the image larger or smaller. One finger dragged further than the threshold
 * (px) reports its main direction once per touch: 0 up, 1 down, 2 left, 3 right.
 */
public class ImageMultiTouchListener implements View.OnTouchListener {

	public interface OnImageDragedOverThresholdListener {
		public void dragedOverThreshold(int direction);
	}

	private final ImageView mImageView;
	private final int mThreshold;
	private final OnImageDragedOverThresholdListener mListener;
	private float mDownX, mDownY;
	private float mStartDistance = 0;
	private float mStartScale = 1;
	private boolean mReported = false;

	public ImageMultiTouchListener(ImageView imageView, int threshold, OnImageDragedOverThresholdListener listener) {
		mImageView = imageView;
		mThreshold = threshold;
		mListener = listener;
	}

	/**
	 * Measures the distance between the first two pointers; it is only called when at least two
	 * are down.
	 */
	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mReported = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mStartDistance = distance(event);
			mStartScale = mImageView.getScaleX();
			// A pinch is no drag.
			mReported = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1 && mStartDistance > 0) {
				// The scale is relative to the pinch start: fingers that started 100px apart and
				// are now 150px apart, from scale 1, give 1.5.
				float scale = mStartScale * distance(event) / mStartDistance;
				mImageView.setScaleX(scale);
				mImageView.setScaleY(scale);
			} else if (!mReported) {
				float dx = event.getX() - mDownX;
				float dy = event.getY() - mDownY;
				// The larger axis must pass the threshold; with threshold 50, dx -60 and dy 20,
				// the drag is reported as left (2).
				if (Math.max(Math.abs(dx), Math.abs(dy)) > mThreshold) {
					mReported = true;
					// Using >= makes an equal diagonal count as vertical.
					if (Math.abs(dy) >= Math.abs(dx)) {
						mListener.dragedOverThreshold(dy < 0 ? 0 : 1);
					} else {
						mListener.dragedOverThreshold(dx < 0 ? 2 : 3);
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Zeroing the start distance stops scaling until a new second finger lands; the drag
			// stays blocked, since mReported is still true.
			mStartDistance = 0;
			break;
		}
		// Every event is consumed so that the move and up events keep coming to this listener.
		return true;
	}
}
