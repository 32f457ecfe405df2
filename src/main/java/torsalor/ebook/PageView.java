package torsalor.ebook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import torsalor.core.browser.Browser;
import torsalor.core.style.StyleSheet;

/**
 * Two facing book pages: back fills the view, imageBack fills the page area inside the style's
 * padding, and each page's image, when given, is drawn over its half of that area.
 */
public class PageView extends View {
	private final StyleSheet mStyle;
	private final Bitmap mLeftPage;
	private final Bitmap mRightPage;
	private final Drawable mBack;
	private final Drawable mImageBack;

	public PageView(Browser browser, String name, String style, Bitmap leftPage, Bitmap rightPage, Drawable back, Drawable imageBack) {
		super(browser.getContext());
		setContentDescription(name);
		mStyle = new StyleSheet(browser.getContext()).parseStyle(style);
		mLeftPage = leftPage;
		mRightPage = rightPage;
		mBack = back;
		mImageBack = imageBack;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mBack.setBounds(0, 0, getWidth(), getHeight());
		mBack.draw(canvas);
		Rect area = new Rect(mStyle.getPaddingLeft(), mStyle.getPaddingTop(), getWidth() - mStyle.getPaddingRight(), getHeight() - mStyle.getPaddingBottom());
		mImageBack.setBounds(area);
		mImageBack.draw(canvas);
		if (mLeftPage != null) canvas.drawBitmap(mLeftPage, null, new Rect(area.left, area.top, area.centerX(), area.bottom), null);
		if (mRightPage != null) canvas.drawBitmap(mRightPage, null, new Rect(area.centerX(), area.top, area.right, area.bottom), null);
	}
}
