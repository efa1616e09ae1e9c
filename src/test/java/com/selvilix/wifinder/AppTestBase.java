/*
 * Base for Robolectric tests of the scan screen. system() fetches the application context and the
 * shadowed WifiManager before each test. Helpers then seed scan results, saved configurations,
 * connection info and sticky broadcasts, and start() or scanned() builds the activity. Helpers
 * that trigger main-thread work drain the main looper afterwards, so assertions see the handled
 * state. The activity fields are set by start() and read by rows(), clickRow() and menu(), so
 * those need start() or scanned() first. Dialog helpers read the latest alert dialog shown in the
 * test, whichever screen opened it.
 */
package com.selvilix.wifinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Drives the scan screen as a user does; the system's part is played through Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Set by system() before every test to the application context; broadcasts and file reads go
	 * through it.
	 */
	Context c;
	WifiManager wifi;
	/**
	 * ctl is kept so tests can pause or recreate the activity; a is refreshed only by start(), so
	 * tests that recreate through ctl reassign it themselves.
	 */
	ActivityController<scan> ctl;
	scan a;

	@Before
	public void system() {
		c = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * The BSSID ends in the SSID length, so SSIDs of equal length share one: "Cafe" and "Home"
	 * both get 00:11:22:33:44:4.
	 */
	static ScanResult ap(String ssid, String caps, int level, int frequency) {
		return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:" + ssid.length(), caps, level, frequency);
	}

	/**
	 * Replaces the whole result list; a call with no arguments sets an empty list, which tests use
	 * for nothing in range.
	 */
	void results(ScanResult... list) {
		shadowOf(wifi).setScanResults(Arrays.asList(list));
	}

	/** The system's sticky Wi-Fi state broadcast, which each new receiver gets at once. */
	void wifiState(int state, int previous) {
		// The shadow state is set before the broadcast, so the manager and the intent extra agree
		// when a receiver runs.
		shadowOf(wifi).setWifiState(state);
		c.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, state).putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, previous));
		idle();
	}

	scan start() {
		// setup() runs create, start, resume and visible; idle() then runs what those steps posted
		// to the main looper.
		ctl = Robolectric.buildActivity(scan.class).setup();
		a = ctl.get();
		idle();
		return a;
	}

	/** Wi-Fi on, these networks in range, the screen started and New scan pressed. */
	scan scanned(ScanResult... list) {
		// Results and Wi-Fi state are in place before start(), so the screen finds them as soon as
		// it is built.
		results(list);
		wifiState(WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_ENABLING);
		start();
		// The click only starts the scan; idle() lets the resulting work run before rows() reads
		// the list.
		a.findViewById(R.id.BNewScan).performClick();
		idle();
		return a;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Each row below the header as "SSID|status". */
	List<String> rows() {
		ListView list = a.getListView();
		List<String> out = new ArrayList<String>();
		// Starts at 1 to skip the header; a list holding only a placeholder gives entries such as
		// "No result|".
		for (int i = 1; i < list.getCount(); i++) {
			RowList row = (RowList) list.getItemAtPosition(i);
			out.add(row.getSSid() + "|" + row.getStatusWifi());
		}
		return out;
	}

	/** Clicks the row at this list position; the header is position 0. */
	void clickRow(int position) {
		ListView list = a.getListView();
		// The row view is built fresh from the adapter, and the position is passed as the id as
		// well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	static AlertDialog dialog() {
		// Null when no dialog has been shown since the last ShadowAlertDialog.reset().
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	void menu(int id) {
		shadowOf(a).clickMenuItem(id);
		idle();
	}

	/** The system's sticky network state broadcast, with the type name that it gives Wi-Fi. */
	void network(DetailedState state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, true);
		// The type name is written straight into the field because the factory method takes no
		// name.
		ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		c.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		idle();
	}

	/** The connection info of the system: SSID in quotes, as Android gives it. */
	void associated(String ssid, int networkId, String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(networkId);
		// A null ip leaves the address unset, as in associated("", -1, null), which tests use for
		// no association.
		if (ip != null) shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(wifi).setConnectionInfo(info);
	}

	int save(String ssid, boolean open, boolean current) {
		WifiConfiguration conf = new WifiConfiguration();
		// Stored in quotes; tests read saved SSIDs back in this form, e.g. "\"Cafe\"".
		conf.SSID = "\"" + ssid + "\"";
		if (open) conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		else conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// The returned id is what tests pass to isNetworkEnabled(); the first save in a test is
		// checked as id 0.
		conf.status = current ? WifiConfiguration.Status.CURRENT : WifiConfiguration.Status.ENABLED;
		return wifi.addNetwork(conf);
	}
}
