package com.e.c;

import android.view.View;

import com.e.c.animation.ViewTransformAnimation;

/**
 * Sets a view's translation Y, through ViewTransformAnimation before Honeycomb (API 11), where
 * views have no translation of their own.
 */
public final class a_2
{
	private a_2()
	{
	}

	public static void j(final View view, final float translationY)
	{
		if (ViewTransformAnimation.preHoneycomb)
		{
			ViewTransformAnimation.forView(view).setTranslationY(translationY);
		}
		else
		{
			view.setTranslationY(translationY);
		}
	}
}
