package torsalor.natives;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that turns each item about its vertical axis by its distance from the centre, up
 * to MAX_ROTATION degrees, and moves it back as it turns.
 */
public class CustomizedGallery extends Gallery {
	private static final int MAX_ROTATION = 60;
	private final Camera mCamera = new Camera();

	public CustomizedGallery(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int rotation = (child.getWidth() == 0) ? 0 : (center - childCenter) * MAX_ROTATION / child.getWidth();
		rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0, 0, Math.abs(rotation) * 2);
		mCamera.rotateY(rotation);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
		matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
		return true;
	}
}
