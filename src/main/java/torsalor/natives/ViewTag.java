package torsalor.natives;

import android.content.Context;
import android.view.View;

import torsalor.core.style.StyleSheet;

/**
 * What ViewStyle keeps with each native view, as the view's tag.
 */
public class ViewTag {
	/** The view's name, sent with every event. */
	public final String id;
	public final String type;
	public final View view;
	public final StyleSheet style;
	/** Whether other views can be put into this one. */
	public final boolean canHaveChild;
	/** Whether a ViewOnTouchListener is installed. */
	public boolean touchEvent = false;
	/** Run each time the view's surface is created again. */
	public Runnable resumeRunnable = null;

	public ViewTag(Context context, String name, int id, String type, View view, boolean canHaveChild) {
		this.id = name;
		this.type = type;
		this.view = view;
		this.style = new StyleSheet(context);
		this.canHaveChild = canHaveChild;
	}
}
