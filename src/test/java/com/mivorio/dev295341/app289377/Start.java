/*
 * Builds the launcher and prints each adapter item. If a station is named, it then runs
 * StationScreenTest's setUp, open and tearDown in that order and prints every visible non-empty
 * text in that screen's window.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, doing only the host's part: opens the launcher and prints its
 * list; with -Dstation=RadioNNNNN taps that row, opens the screen it asks for (delivering its started
 * services and the AudioService bind, with the stream-server stand-in of stubs/ on 127.0.0.1:18000,
 * where the stations' placeholder data points) and prints what the screen shows.
 * Run: mvn -B test -Dtest=Start -Dstation=Radio41994
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		ListView list = launcher.getListView();
		System.out.println("Launcher:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + list.getAdapter().getItem(i));
		}
		String station = System.getProperty("station");
		// With no station property, or an empty one, the run ends here, before any server or
		// service is made.
		if (station == null || station.isEmpty()) {
			return;
		}
		// the host's part for a screen, as the screen tests play it
		StationScreenTest host = new StationScreenTest(station);
		// setUp must run before open: it binds port 18000 and creates the AudioService that open
		// delivers starts and binds to.
		host.setUp();
		host.open();
		System.out.println(station + ":");
		print(host.screen.getWindow().getDecorView(), "  ");
		host.tearDown();
	}

	/**
	 * Walks the view tree depth first. A view that is invisible or gone hides its whole subtree,
	 * and every text prints at the same indent.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
