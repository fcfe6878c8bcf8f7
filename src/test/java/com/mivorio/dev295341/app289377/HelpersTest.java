/*
 * Three small checks: the about link opens ACTION_VIEW with the configured URL, Market17260 starts
 * the store intent when an activity resolves it, and TimeFormatter renders seconds as minutes and
 * seconds.
 */
package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void aboutLinkOpensTheBrowser() {
		About29893 about = Robolectric.buildActivity(About29893.class).setup().get();
		about.findViewById(R.id.about_link).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(about.getString(R.string.about_link_url), link.getDataString());
	}

	@Test
	public void storeLinkOpensTheStoreAppWhenOneAnswers() {
		StationList activity = Robolectric.buildActivity(StationList.class).setup().get();
		Intent storeLink = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mivorio.dev295341.app289377"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store.app";
		store.activityInfo.name = "store.app.Details";
		// Registering a ResolveInfo makes the market intent resolvable in the shadow package
		// manager; the test then checks the started activity carries the same data.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(storeLink, store);

		new Market17260().runIntent(activity);

		assertEquals(storeLink.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void formatsSecondsAsMinutesAndSeconds() {
		assertEquals("0:05", TimeFormatter.format(5));
		assertEquals("1:05", TimeFormatter.format(65));
		// 3725 s is 62 min 5 s: minutes are not rolled into hours and seconds pad to two digits.
		assertEquals("62:05", TimeFormatter.format(3725));
	}
}
