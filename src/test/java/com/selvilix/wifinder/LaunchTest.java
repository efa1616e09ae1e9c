/*
 * Starts the app the way the launcher does, by resolving the package's launch intent to its
 * activity class. It checks that the scan screen is opened after three seconds, and only once
 * across recreation. The class does not extend the shared base, so it seeds scan results and the
 * sticky Wi-Fi state itself before building anything. The scan screen is then built from the
 * intent the launcher activity started, so it receives that same intent.
 */
package com.selvilix.wifinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/** Job 1, and the start command: the launcher activity of the manifest, then the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void splashOpensScanAfterThreeSeconds() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) c.getSystemService(android.content.Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:01", "", -55, 2412),
				ShadowScanResult.newInstance("Home", "00:11:22:33:44:02", "[WPA2-PSK-CCMP]", -70, 2437)));
		// the system's sticky Wi-Fi state, as a device delivers it to each new receiver
		c.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED)
				.putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));

		Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		// The class comes from the manifest rather than a fixed name, so the test follows
		// whichever activity is the launcher.
		Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// At 2.9 s nothing has been started; the next 100 ms reaches the three-second mark.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(start).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(scan.class.getName(), next.getComponent().getClassName());

		scan screen = Robolectric.buildActivity(scan.class, next).setup().get();
		screen.findViewById(R.id.BNewScan).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = screen.getListView();
		// Prints the title and each row for reading in the test output; only the count is
		// asserted.
		System.out.println("Title: " + ((TextView) screen.findViewById(R.id.title_lewy)).getText()
				+ " | " + ((TextView) screen.findViewById(R.id.title_prawy)).getText());
		for (int i = 1; i < list.getCount(); i++) {
			RowList row = (RowList) list.getItemAtPosition(i);
			System.out.println(row.getSSid() + " | channel " + row.getChanel() + " | " + row.getStatusWifi());
		}
		// The header plus the two networks in range.
		assertEquals(3, list.getCount());
	}

	@Test
	public void splashOpensScanOnceAfterRotation() {
		org.robolectric.android.controller.ActivityController<splash> ctl = Robolectric.buildActivity(splash.class).setup();
		// Recreating before the delay ends must still give one start: the next started activity is
		// read twice, and the second read is null.
		ctl.recreate();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(scan.class.getName(), shadowOf(ctl.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(ctl.get()).getNextStartedActivity());
	}
}
