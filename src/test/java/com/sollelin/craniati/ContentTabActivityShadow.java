package com.sollelin.craniati;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/**
 * Robolectric's TabActivity hands out a TabHost of its own, outside the layout, whose setup()
 * finds no tabs. A device hands out the TabHost of the content view, and so does this shadow
 * (robolectric.properties names it).
 */
@Implements(TabActivity.class)
public class ContentTabActivityShadow extends ShadowTabActivity {

	@RealObject
	private TabActivity realActivity;

	@Implementation
	@Override
	protected TabHost getTabHost() {
		TabHost tabHost = realActivity.findViewById(android.R.id.tabhost);
		return tabHost != null ? tabHost : super.getTabHost();
	}
}
