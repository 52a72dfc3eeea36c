package com.sollelin.craniati.anim;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * This class starts the second half of the animation, hiding the first ImageView
 * and showing the second one as soon as the first ImageView is hidden.
 */
public final class SwapViews implements Runnable {
	
	private boolean mIsFirstView;
	ImageView image1;
	ImageView image2;
	Drawable d1, d2;
	
	/**
	 * With this constructor d1 and d2 stay null, so run() sets a null drawable on the view it shows.
	 */
	public SwapViews(boolean isFirstView,ImageView image1,ImageView image2) {
		mIsFirstView = isFirstView;
		this.image1=image1;
		this.image2=image2;
	}
	public SwapViews(boolean isFirstView,ImageView image1,ImageView image2,Drawable d1,Drawable d2) {
		mIsFirstView = isFirstView;
		this.image1=image1;
		this.image2=image2;
		this.d1=d1;
		this.d2=d2;
	}

	/**
	 * Hides the view that was showing, makes the other one visible and turns it from -90 (or 90)
	 * back to 0 about its centre.
	 */
	public void run() {
		final float centerX = image1.getWidth() / 2.0f;
		final float centerY = image2.getHeight() / 2.0f;
		Flip3dAnimation rotation;

		if (mIsFirstView) {
			image1.setVisibility(View.GONE);
			image2.setImageDrawable(d2);
			image2.setVisibility(View.VISIBLE);
			image2.requestFocus();
			
			// The centre is measured after the swap, on the view that is about to animate.
			final float centerX1 = image2.getWidth() / 2.0f;
			final float centerY1 = image2.getHeight() / 2.0f;

			rotation = new Flip3dAnimation(-90, 0, centerX1, centerY1);
		} else {
			image2.setVisibility(View.GONE);
			image1.setImageDrawable(d1);
			image1.setVisibility(View.VISIBLE);
			image1.requestFocus();
			
			final float centerX1 = image1.getWidth() / 2.0f;
			final float centerY1 = image2.getHeight() / 2.0f;

			rotation = new Flip3dAnimation(90, 0, centerX1, centerY1);
		}

		rotation.setDuration(500);
		// Fill-after keeps the end state once the 500 ms run finishes instead of snapping back.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		// The second half always runs on the view that was just made visible.
		if (mIsFirstView) {
			image2.startAnimation(rotation);
		} else {
			image1.startAnimation(rotation);
		}
	}
}
