package com.sollelin.craniati.anim;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Listens to the first half of the flip and, when it ends, has SwapViews show the other image
 * and turn it back in.
 */
public final class DisplayNextView implements Animation.AnimationListener {

	private boolean mCurrentView;
	ImageView image1;
	ImageView image2;
	Drawable d1, d2;

	public DisplayNextView(boolean currentView, ImageView image1, ImageView image2, Drawable d1,
			Drawable d2) {
		mCurrentView = currentView;
		this.image1 = image1;
		this.image2 = image2;
		this.d1 = d1;
		this.d2 = d2;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		image1.post(new SwapViews(mCurrentView, image1, image2, d1, d2));
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
