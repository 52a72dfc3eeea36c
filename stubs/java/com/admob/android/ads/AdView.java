/*
 * Stand-in for AdMob's old AdView (an ad service, and its old SDK is not served by any
 * registry): a plain box reading "Ad" where the layouts place an ad; it fetches nothing.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
	}

	public void requestFreshAd() {
	}
}
