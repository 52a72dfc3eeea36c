/*
 * Checks that starting a game from the main screen opens the tab screen with its four tabs in
 * order, each backed by its own activity, plus a visible ad view and the deepblues background.
 */
package com.sollelin.craniati.tabs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.sollelin.craniati.CraniatiTestCase;
import com.sollelin.craniati.R;
import com.sollelin.craniati.main.CraniatiEnigma;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

public class TabWidgetTest extends CraniatiTestCase {

	@Test
	public void startGameOpensTheFourTabsWithAdAndBackground() {
		CraniatiEnigma main = startMain();
		main.findViewById(R.id.bLine1).performClick();
		Intent started;
		// The click may start other activities first, so started intents are drained until the one
		// for TabWidget.
		do {
			started = shadowOf(main).getNextStartedActivity();
		} while (!started.getComponent().getClassName().equals(TabWidget.class.getName()));

		// Building from the captured intent gives the tab screen the same intent the main screen
		// sent.
		TabWidget game = Robolectric.buildActivity(TabWidget.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		ShadowTabHost tabs = shadowOf(game.getTabHost());
		String[] tags = { "currentlevel", "solution", "hints", "browser" };
		Class<?>[] activities = { LevelActivity.class, SolutionActivity.class, HintsActivity.class,
				BrowserActivity.class };
		for (int i = 0; i < tags.length; i++) {
			// Each tab is selected in turn so the shadow reports that tab's tag and content
			// intent.
			game.getTabHost().setCurrentTab(i);
			TabHost.TabSpec spec = tabs.getCurrentTabSpec();
			assertEquals(tags[i], spec.getTag());
			assertEquals(activities[i].getName(),
					shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(View.VISIBLE, game.findViewById(R.id.adgameview).getVisibility());
		assertEquals(R.drawable.deepblues, shadowOf(game.findViewById(R.id.mainlayout).getBackground())
				.getCreatedFromResId());
	}
}
