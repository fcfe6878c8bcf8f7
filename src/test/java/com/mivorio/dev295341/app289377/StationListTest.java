/*
 * Checks that the launcher lists 26 stations, that position 6 holds Radio41994, and that clicking
 * that row starts an activity named by the package plus the station.
 */
package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationListTest {

	@Test
	public void listsTheStationsAndOpensTheChosenOne() {
		StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		ListView list = launcher.getListView();
		assertEquals(26, list.getAdapter().getCount());
		assertEquals("Radio41994", list.getAdapter().getItem(6));

		// Robolectric records the activity start instead of running it, so the intent can be read
		// back below.
		shadowOf(list).performItemClick(6);

		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(launcher.getPackageName() + ".Radio41994", started.getComponent().getClassName());
	}
}
