/*
 * Emulates the alpha, pivot, rotation, scale and translation properties of a View by attaching a
 * zero-length Animation whose transformation draws the stored values. forView keeps one instance
 * per view in a weak map and makes a new one once the view's attached animation is no longer it.
 * Each geometric setter records the old bounds, changes the value, then invalidates the parent
 * over the union of old and new bounds. applyMatrix builds the one matrix used both for drawing
 * and for those bounds.
 */
package com.nineoldandroids.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation
{
	/**
	 * Build.VERSION.SDK is a string, so it is parsed; true below API level 11.
	 */
	public static final boolean preHoneycomb = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Weak so the animation does not keep a detached view alive; each use checks for null.
	 */
	private final WeakReference<View> viewRef;	

	private final Camera camera = new Camera();	

	private float alpha = 1;
	private boolean hasPivot;
	private float pivotX, pivotY;
	private float rotationX, rotationY, rotationZ;
	private float scaleX = 1, scaleY = 1;
	private float translationX, translationY;

	private final RectF previousBounds = new RectF(), currentBounds = new RectF();
	private final Matrix matrix = new Matrix();

	/**
	 * Weak keys let a view and its entry be collected together.
	 */
	private static final WeakHashMap<View, ViewTransformAnimation> animators = new WeakHashMap<View, ViewTransformAnimation>();

	public static ViewTransformAnimation forView(final View v)
	{
		ViewTransformAnimation animator = animators.get(v);
		// Only the attached animation is drawn, so a cached instance that another animation
		// replaced is dropped and a fresh one attached.
		if (animator == null || animator != v.getAnimation())
		{
			animator = new ViewTransformAnimation(v);
			animators.put(v, animator);
		}
		return animator;
	}

	private ViewTransformAnimation(final View view)
	{
		// Zero duration with fill-after keeps the transformation applied on every draw after the
		// animation ends.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		viewRef = new WeakReference<View>(view);
	}

	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(final float alpha)
	{
		// Alpha leaves the bounds unchanged, so only the view itself is invalidated.
		if (this.alpha != alpha)
		{
			this.alpha = alpha;
			final View view = viewRef.get();
			if (view != null) view.invalidate();
		}
	}

	public float getPivotX() {
		return pivotX;
	}

	public void setPivotX(final float pivotX)
	{
		// The first call runs even for the default 0 because it switches from the centred default
		// to an explicit pivot; the other axis then counts as explicit too, so on a 100 by 80 view
		// setPivotX(50) leaves pivotY at 0, not 40.
		if (!hasPivot || this.pivotX != pivotX)
		{
			capturePreviousBounds();
			hasPivot = true;
			this.pivotX = pivotX;
			invalidateBounds();
		}
	}

	public float getPivotY() {
		return pivotY;
	}

	public void setPivotY(final float pivotY)
	{
		if (!hasPivot || this.pivotY != pivotY)
		{
			capturePreviousBounds();
			hasPivot = true;
			this.pivotY = pivotY;
			invalidateBounds();
		}
	}

	public float getRotationZ() {
		return rotationZ;
	}

	public void setRotationZ(final float rotation)
	{
		if (rotationZ != rotation)
		{
			capturePreviousBounds();
			rotationZ = rotation;
			invalidateBounds();
		}
	}
	
	public float getRotationX() {
		return rotationX;
	}

	public void setRotationX(final float rotation)
	{
		if (rotationX != rotation)
		{
			capturePreviousBounds();
			rotationX = rotation;
			invalidateBounds();
		}
	}

	public float getRotationY() {
		return rotationY;
	}

	public void setRotationY(final float rotation)
	{
		if (rotationY != rotation)
		{
			capturePreviousBounds();
			rotationY = rotation;
			invalidateBounds();
		}
	}

	public float getScaleX() {
		return scaleX;
	}

	public void setScaleX(final float scaleX)
	{
		if (this.scaleX != scaleX)
		{
			capturePreviousBounds();
			this.scaleX = scaleX;
			invalidateBounds();
		}
	}

	public float getScaleY()
	{
		return scaleY;
	}

	public void setScaleY(final float scaleY)
	{
		if (this.scaleY != scaleY)
		{
			capturePreviousBounds();
			this.scaleY = scaleY;
			invalidateBounds();
		}
	}

	public int getScrollX()
	{
		final View view = viewRef.get();
		return view == null ? 0 : view.getScrollX();
	}

	public int getScrollY()
	{
		final View view = viewRef.get();
		return view == null ? 0 : view.getScrollY();
	}

	public void setScrollY(final int value)
	{
		final View view = viewRef.get();
		if (view != null)
		{
			view.scrollTo(view.getScrollX(), value);
		}
	}

	public float getTranslationX() {
		return translationX;
	}

	public void setTranslationX(final float translationX)
	{
		if (this.translationX != translationX)
		{
			capturePreviousBounds();
			this.translationX = translationX;
			invalidateBounds();
		}
	}

	public float getTranslationY() {
		return translationY;
	}

	public void setTranslationY(final float translationY)
	{
		if (this.translationY != translationY)
		{
			capturePreviousBounds();
			this.translationY = translationY;
			invalidateBounds();
		}
	}

	public float getX()
	{
		final View view = viewRef.get();
		return view == null ? 0 : view.getLeft() + translationX;
	}

	public void setX(final float x)
	{
		final View view = viewRef.get();
		if (view != null)
		{
			// Converts an absolute position to a translation: with left 40, setX(100) sets
			// translationX to 60.
			setTranslationX(x - view.getLeft());
		}
	}

	public float getY()
	{
		final View view = viewRef.get();
		return view == null ? 0 : view.getTop() + translationY;
	}

	public void setY(final float y)
	{
		final View view = viewRef.get();
		if (view != null)
		{
			setTranslationY(y - view.getTop());
		}
	}

	/**
	 * Called before each change so previousBounds holds the area the view covered until now.
	 */
	private void capturePreviousBounds()
	{
		final View view = viewRef.get();
		if (view != null) calculateBounds(previousBounds, view);
	}

	private void invalidateBounds()
	{
		final View view = viewRef.get();
		// Without a parent there is nothing to invalidate.
		if (view == null || view.getParent() == null) return;
		final RectF bounds = currentBounds;
		calculateBounds(bounds, view);
		// The union covers both where the view was and where it now is, so the old area is cleared
		// too; the edges are then rounded outward.
		bounds.union(previousBounds);
		((View) view.getParent()).invalidate(
			(int) Math.floor(bounds.left), 
			(int) Math.floor(bounds.top),
			(int) Math.ceil(bounds.right), 
			(int) Math.ceil(bounds.bottom));
	}

	private void calculateBounds(final RectF bounds, final View view)
	{
		// Maps the view's local rectangle through the current transform, then offsets it by the
		// layout position into parent coordinates.
		bounds.set(0, 0, view.getWidth(), view.getHeight());
		Matrix matrix = this.matrix;
		matrix.reset();
		applyMatrix(matrix, view);
		matrix.mapRect(bounds);
		bounds.offset(view.getLeft(), view.getTop());
		// bounds may have negatives if rotation or translation is applied
		if (bounds.right < bounds.left)
		{
			final float f = bounds.right;
			bounds.right = bounds.left;
			bounds.left = f;
		}
		if (bounds.bottom < bounds.top)
		{
			final float f = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = f;
		}
	}

	private void applyMatrix(final Matrix matrix, final View view)
	{
		final float width = view.getWidth();
		final float height = view.getHeight();
		final boolean hasPivot = this.hasPivot;
		// Without an explicit pivot the centre is used.
		final float pivotX = hasPivot ? this.pivotX : width / 2;
		final float pivotY = hasPivot ? this.pivotY : height / 2;
		final float rotationX = this.rotationX;
		final float rotationY = this.rotationY;
		final float rotationZ = this.rotationZ;
		if (rotationX != 0 || rotationY != 0 || rotationZ != 0)
		{
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rotationX);
			camera.rotateY(rotationY);
			camera.rotateZ(-rotationZ);
			camera.getMatrix(matrix);
			camera.restore();
			// Moving the pivot to the origin before and back after makes the rotation turn around
			// the pivot.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}
		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		if (scaleX != 1 || scaleY != 1)
		{
			matrix.postScale(scaleX, scaleY);
			// postScale scales about the origin, so this shift puts the pivot back: width 100,
			// pivotX 50, scaleX 2 gives dx -50, moving the scaled pivot from 100 back to 50.
			final float dx = -(pivotX / width) * ((scaleX * width) - width);
			final float dy = -(pivotY / height) * ((scaleY * height) - height);
			matrix.postTranslate(dx, dy);
		}
		// Translation comes last, so it is in unscaled pixels.
		matrix.postTranslate(translationX, translationY);
	}

	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation transformation)
	{
		final View view = viewRef.get();
		if (view != null)
		{
			// interpolatedTime is ignored because the values are static; each draw applies the
			// stored alpha and matrix.
			transformation.setAlpha(alpha);
			applyMatrix(transformation.getMatrix(), view);
		}
	}
}
