/*
 * Tests the scan screen's own behaviour: the what's-new dialog, following Wi-Fi on and off,
 * scanning and filtering, the saved level display, auto scan timing, menu actions, the back key
 * and the analyzer. Each test starts the screen through the base helpers. Time moves only when a
 * test idles the main looper, so countdowns advance by the amounts passed. Menu items are picked
 * by number through the shadow activity.
 */
package com.selvilix.wifinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2 to 7 and 14 to 17 on the scan screen. */
public class ScanScreenTest extends AppTestBase {
	@Test
	public void whatsNewShowsOncePerVersion() {
		ReflectionHelpers.setStaticField(scan.class, "startInfo", true); // a new process
		start();
		assertEquals("WiFinder what's new in version : 1.0", shadowOf(dialog()).getTitle().toString());
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("What is new"));
		ShadowAlertDialog.reset();
		start();
		// Once the version is recorded, a second start shows nothing.
		assertNull(dialog());
		// A stored version other than the current one brings the dialog back on the next start.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putFloat("version", 9f).commit(); // 0.9 before
		start();
		assertEquals("WiFinder what's new in version : 1.0", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void wifiOffAsksToTurnItOnAndFollowsTheState() {
		// Wi-Fi is off before the screen starts, so it opens with one Wi-Fi off row and asks to
		// turn Wi-Fi on.
		wifiState(WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_DISABLING);
		start();
		assertEquals(Arrays.asList("Wi-Fi off|Tap to turn Wi-Fi on"), rows());
		AlertDialog asked = dialog();
		assertEquals("Wi-Fi is off. Turn it on?", shadowOf(asked).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		// Declining leaves the row, and tapping it asks again in a new dialog.
		clickRow(1);
		assertNotSame(asked, dialog());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(wifi.isWifiEnabled());
		// Each state broadcast rewrites the single status row, until ENABLED also enables New
		// scan.
		wifiState(WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_DISABLED);
		assertEquals(Arrays.asList("Wi-Fi enabling|Please wait"), rows());
		wifiState(WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_ENABLING);
		assertEquals(Arrays.asList("Wi-Fi enabled|Press New scan"), rows());
		assertTrue(a.findViewById(R.id.BNewScan).isEnabled());
	}

	@Test
	public void newScanListsEachResult() {
		scanned(ap("Cafe", "", -50, 2412), ap("Home", "[WPA2-PSK-CCMP]", -80, 2437));
		assertTrue(ShadowToast.showedCustomToast("Scanning", R.id.text));
		assertEquals(Arrays.asList("Cafe|Open network", "Home|Secured with [WPA2-PSK-CCMP]"), rows());
		// Position 2 is Home: 2437 MHz gives channel 6, and a secured network gets the closed
		// icon.
		View row = a.getListView().getAdapter().getView(2, null, a.getListView());
		assertEquals("6", text(row.findViewById(R.id.chanel)));
		assertEquals(R.drawable.close, shadowOf(((android.widget.ImageView) row.findViewById(R.id.IconStatus)).getDrawable()).getCreatedFromResId());

		// Empty results plus a scan-results broadcast give the placeholder row.
		results();
		a.findViewById(R.id.BNewScan).performClick();
		c.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); // the system, with nothing in range
		idle();
		assertEquals(Arrays.asList("No result|"), rows());
		results(ap("Cafe", "", -50, 2412));
		network(android.net.NetworkInfo.DetailedState.DISCONNECTED); // no results stored: it scans, and the results are drawn
		assertEquals(Arrays.asList("Cafe|Open network"), rows());
	}

	@Test
	public void onlyOpenRedrawsTheLastScan() {
		scanned(ap("Cafe", "", -50, 2412), ap("Home", "[WPA2-PSK-CCMP]", -80, 2437));
		// The filter redraws the last scan without scanning again, and secured networks drop out.
		a.findViewById(R.id.OnlyAp).performClick();
		assertEquals(Arrays.asList("Cafe|Open network"), rows());
	}

	@Test
	public void onlyOpenWithNoOpenNetworkShowsNoResult() {
		scanned(ap("Home", "[WPA2-PSK-CCMP]", -80, 2437));
		a.findViewById(R.id.OnlyAp).performClick();
		assertEquals(Arrays.asList("No result|"), rows());
	}

	@Test
	public void levelViewIsSavedAndReadOnTheNextStart() throws Exception {
		scanned(ap("Cafe", "", -50, 2412));
		menu(5);
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals("-50 dBm", levelText(1));
		// The chosen item index is written as text to the private file options and read back when
		// the screen starts again.
		assertEquals("2", new String(java.nio.file.Files.readAllBytes(c.getFileStreamPath("options").toPath())));
		scanned(ap("Cafe", "", -50, 2412));
		assertEquals("-50 dBm", levelText(1));
	}

	private String levelText(int position) {
		ListView list = a.getListView();
		return text(list.getAdapter().getView(position, null, list).findViewById(R.id.text_level));
	}

	@Test
	public void autoScanCountsDownScansAndStartsAgain() {
		scanned(ap("Cafe", "", -50, 2412));
		menu(4);
		shadowOf(dialog()).clickOnItem(0); // 5 seconds
		// 1.5 s in, the countdown reads 4 s; new results are set before the scan at 5 s, so by 6.1
		// s the list has two rows.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("Scan in 4 s", text(a.findViewById(R.id.title_prawy)));
		results(ap("Cafe", "", -50, 2412), ap("Bar", "", -60, 2462));
		ShadowLooper.idleMainLooper(4600, TimeUnit.MILLISECONDS);
		assertEquals(2, rows().size());
		// The countdown restarted after that scan, so 1.5 s later it reads 4 s again.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals("Scan in 4 s", text(a.findViewById(R.id.title_prawy)));
		// Pressing New scan turns auto scan off, and no countdown runs afterwards.
		a.findViewById(R.id.BNewScan).performClick();
		assertEquals("Auto scan off", text(a.findViewById(R.id.title_prawy)));
		ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
		assertEquals("Auto scan off", text(a.findViewById(R.id.title_prawy)));
	}

	@Test
	public void autoScanStopsWhenLeavingTheScreen() {
		scanned(ap("Cafe", "", -50, 2412));
		menu(4);
		shadowOf(dialog()).clickOnItem(1);
		// Pausing stops auto scan and clears the counter.
		ctl.pause();
		assertEquals("Auto scan off", text(a.findViewById(R.id.title_prawy)));
		assertNull(a.counter);
	}

	@Test
	public void rotationKeepsListAndCountdown() {
		scanned(ap("Cafe", "", -50, 2412), ap("Home", "[WPA2-PSK-CCMP]", -80, 2437));
		menu(4);
		shadowOf(dialog()).clickOnItem(1); // 10 seconds
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		// 3 s into a 10 s countdown the results are cleared, so rows seen after recreation come
		// from the kept list, not a rescan.
		results();
		ctl.recreate();
		a = ctl.get();
		idle();
		assertEquals(Arrays.asList("Cafe|Open network", "Home|Secured with [WPA2-PSK-CCMP]"), rows());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		// One more second gives 6 s, so the countdown went on from 4 s elapsed instead of
		// restarting.
		assertEquals("Scan in 6 s", text(a.findViewById(R.id.title_prawy)));
	}

	@Test
	public void autoScanTurnedOffStaysOffAfterRotation() {
		scanned(ap("Cafe", "", -50, 2412));
		menu(4);
		shadowOf(dialog()).clickOnItem(0); // 5 seconds
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		// The second menu(4) turns auto scan off, and recreation must not bring it back.
		menu(4);
		ctl.recreate();
		a = ctl.get();
		ShadowLooper.idleMainLooper(7000, TimeUnit.MILLISECONDS);
		assertEquals("Auto scan off", text(a.findViewById(R.id.title_prawy)));
		assertNull(a.counter);
	}

	@Test
	public void settingsOpensSystemWifiSettings() {
		start();
		menu(3);
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void aboutShowsVersionAndVisitOpensThePage() {
		start();
		menu(1);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("1.0"));
		// The negative button opens an http page.
		press(DialogInterface.BUTTON_NEGATIVE);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http", web.getData().getScheme());
	}

	private void back() {
		// Only the key-down event is dispatched.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backWithWifiOnAsksAndNoTurnsItOff() {
		start();
		back();
		// The neutral answer turns Wi-Fi off and finishes the screen.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertFalse(wifi.isWifiEnabled());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backAnswersYesCancelAndWifiOff() {
		start();
		back();
		// The negative answer keeps the screen; the positive answer leaves with Wi-Fi still on.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		back();
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertTrue(wifi.isWifiEnabled());

		// With Wi-Fi already off, back finishes at once without a question.
		wifiState(WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_DISABLING);
		start();
		ShadowAlertDialog.reset();
		back();
		assertNull(dialog());
		assertTrue(a.isFinishing());
	}

	@Test
	public void analyzerFromTheMenuDrawsEachNetworkAndStopsWhenClosed() {
		// Counts scan-result broadcasts, so the test can tell whether scanning goes on after the
		// analyzer is destroyed.
		final int[] scans = {0};
		c.registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context context, Intent intent) {
				scans[0]++;
			}
		}, new android.content.IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		scanned(ap("Cafe", "", -45, 2412), ap("Home", "", -70, 2437));
		menu(8);
		// Menu 8 starts the analyzer, built here from the intent it started.
		ActivityController<Analyzer> analyzer = Robolectric.buildActivity(Analyzer.class, shadowOf(a).getNextStartedActivity()).setup();
		idle();
		ImageView shown = (ImageView) ((ViewGroup) analyzer.get().findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(shown.getDrawable());
		ShadowCanvas drawn = shadowOf(analyzer.get().canvas);
		// One label per network, Cafe left of Home.
		assertEquals(2, drawn.getTextHistoryCount());
		assertEquals("Cafe", drawn.getDrawnTextEvent(0).text);
		assertEquals("Home", drawn.getDrawnTextEvent(1).text);
		assertTrue(drawn.getDrawnTextEvent(0).x < drawn.getDrawnTextEvent(1).x);
		assertTrue(drawn.getDrawnRect(0).top < drawn.getDrawnRect(1).top); // Cafe stronger, so taller

		results(ap("Cafe", "", -45, 2412));
		// After the refresh with only Cafe in range, one bar is drawn.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(1, shadowOf(analyzer.get().canvas).getRectPaintHistoryCount());
		analyzer.pause().stop().destroy();
		int before = scans[0];
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		// No scan broadcast arrives in the 3 s after destroy.
		assertEquals(before, scans[0]);
	}
}
