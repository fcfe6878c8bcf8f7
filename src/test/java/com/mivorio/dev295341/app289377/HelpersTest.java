package com.mivorio.dev295341.app289377;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	/** Joins the helpers the way every station screen does: common menu, Up, blinking time. */
	public static class Screen extends SherlockActivity {
		Menu menu;
		TextView timeView;
		final ControlsHelper controlsHelper = new ControlsHelper(new Runnable() {
			public void run() {
				timeView.setVisibility(timeView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
			}
		});

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			timeView = new TextView(this);
			setContentView(timeView);
			getSupportActionBar().setDisplayHomeAsUpEnabled(new HomeAsUpHelper().shouldUseHomeAsUp(this, "button_grid"));
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			ActivityHelper.addCommonMenuItems(getSupportMenuInflater(), menu);
			this.menu = menu;
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			return ActivityHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
	}

	private static Screen screen() {
		return Robolectric.buildActivity(Screen.class).setup().get();
	}

	@Test
	public void upButtonReturnsToTheLauncher() {
		Screen screen = screen();
		assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(StationList.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aboutItemOpensAboutAndItsLinkOpensTheBrowser() {
		Screen screen = screen();
		assertTrue(screen.onOptionsItemSelected(screen.menu.findItem(R.id.about)));
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(About29893.class.getName(), started.getComponent().getClassName());

		About29893 about = Robolectric.buildActivity(About29893.class, started).setup().get();
		about.findViewById(R.id.about_link).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(about.getString(R.string.about_link_url), link.getDataString());
	}

	@Test
	public void storeItemOpensTheStoreOrElseTheBrowserAddress() {
		Screen screen = screen();
		MenuItem market = screen.menu.findItem(R.id.market);

		assertTrue(screen.onOptionsItemSelected(market));
		assertEquals("http://play.google.com/store/apps/details?id=com.mivorio.dev295341.app289377",
				shadowOf(screen).getNextStartedActivity().getDataString());

		Intent storeLink = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mivorio.dev295341.app289377"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store.app";
		store.activityInfo.name = "store.app.Details";
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(storeLink, store);
		assertTrue(screen.onOptionsItemSelected(market));
		assertEquals(storeLink.getDataString(), shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void timeViewBlinksWhilePausedAndStopsOnPlay() {
		Screen screen = screen();
		screen.controlsHelper.startBlinking(); // Paused
		screen.controlsHelper.startBlinking(); // playlist reloaded while paused: still one blink
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, screen.timeView.getVisibility());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, screen.timeView.getVisibility());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, screen.timeView.getVisibility());

		screen.controlsHelper.stopBlinking(); // Playing
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, screen.timeView.getVisibility());
	}

	@Test
	public void formatsSecondsAsMinutesAndSeconds() {
		assertEquals("0:05", TimeFormatter.format(5));
		assertEquals("1:05", TimeFormatter.format(65));
		assertEquals("62:05", TimeFormatter.format(3725));
	}
}
