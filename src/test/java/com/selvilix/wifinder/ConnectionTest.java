/*
 * Tests connecting to, disconnecting from and forgetting networks on the scan screen. Each test
 * seeds saved configurations, connection info and sticky network state through the base helpers,
 * runs a scan, then clicks a row and presses a dialog button. Assertions read back the shadow
 * WifiManager's configured networks and enabled flags, and the rows' status text. Row positions
 * count from 1 because position 0 is the header, so the order of the drawn list decides which
 * network a position hits.
 */
package com.selvilix.wifinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.NetworkInfo.DetailedState;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 12: connect, connection state, disconnect, wrong key, forget. */
public class ConnectionTest extends AppTestBase {
	private void homeConnected() throws Exception {
		// Home is saved as current, associated as id 0 and reported CONNECTED before the screen
		// starts, so the first scan already knows the connection.
		save("Home", false, true);
		associated("Home", 0, "192.168.1.20");
		network(DetailedState.CONNECTED);
		scanned(ap("Cafe", "", -50, 2412), ap("Home", "[WPA2-PSK-CCMP]", -60, 2437));
	}

	@Test
	public void connectedNetworkIsListedFirstWithItsStatus() throws Exception {
		homeConnected();
		assertEquals("Connected: \"Home\"", text(a.findViewById(R.id.title_lewy)));
		// Home is listed first although Cafe has the stronger signal.
		assertEquals(Arrays.asList("Home|Connected to Home", "Cafe|Open network"), rows());
	}

	@Test
	public void disconnectDisablesSavedNetworksAndShowsDisconnecting() throws Exception {
		homeConnected();
		// Row 1 is the connected Home, so its dialog shows the IP and offers Disconnect.
		clickRow(1);
		AlertDialog d = dialog();
		assertEquals("192.168.1.20", text(d.findViewById(R.id.dialog_ip)));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ip_table).getVisibility());
		assertEquals("Disconnect", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		// Id 0 is Home, the only configuration saved by homeConnected().
		assertFalse(shadowOf(wifi).isNetworkEnabled(0));
		assertEquals("Home|Disconnecting from Home", rows().get(0));
	}

	private AlertDialog connectDialog(int position) {
		clickRow(position);
		return dialog();
	}

	@Test
	public void connectSavesAnOpenNetworkAndEnablesIt() {
		scanned(ap("Cafe", "", -50, 2412));
		AlertDialog d = connectDialog(1);
		// An open network needs no key field; 2412 MHz is shown as channel 1.
		assertEquals(View.GONE, d.findViewById(R.id.passwd_table).getVisibility());
		assertEquals("[OPEN]", text(d.findViewById(R.id.dialog_security)));
		assertEquals("[1]", text(d.findViewById(R.id.dialog_channel)));
		press(DialogInterface.BUTTON_POSITIVE);
		// Index 0 because nothing was saved before this connect.
		WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"Cafe\"", saved.SSID);
		assertTrue(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertTrue(shadowOf(wifi).isNetworkEnabled(saved.networkId));
		// The network being joined moves to the first row.
		assertEquals("Cafe|Connecting to Cafe (attempt 1)", rows().get(0));
	}

	@Test
	public void connectSavesTheTypedKeyForWepAndWpaPsk() {
		scanned(ap("Old", "[WEP]", -50, 2412), ap("Home", "[WPA2-PSK-CCMP]", -60, 2437));
		AlertDialog d = connectDialog(1);
		assertEquals(View.VISIBLE, d.findViewById(R.id.passwd_table).getVisibility());
		((EditText) d.findViewById(R.id.WEP)).setText("abcde");
		// The WEP key is stored as typed, without quotes, and shared-key authentication is
		// allowed.
		press(DialogInterface.BUTTON_POSITIVE);
		WifiConfiguration wep = wifi.getConfiguredNetworks().get(0);
		assertEquals("abcde", wep.wepKeys[0]);
		assertTrue(wep.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));

		// Home's position is looked up because the connect to Old can move rows.
		d = connectDialog(rows().indexOf("Home|Secured with [WPA2-PSK-CCMP]") + 1);
		((EditText) d.findViewById(R.id.WEP)).setText("secret");
		// Showing the password clears the transformation method, so the key reads as plain text.
		d.findViewById(R.id.showPasswd).performClick();
		assertNull(((EditText) d.findViewById(R.id.WEP)).getTransformationMethod());
		press(DialogInterface.BUTTON_POSITIVE);
		WifiConfiguration psk = wifi.getConfiguredNetworks().get(1);
		// Unlike the WEP key above, the WPA-PSK key is stored in quotes.
		assertEquals("\"secret\"", psk.preSharedKey);
		assertTrue(psk.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals(2, psk.priority); // one above all others
	}

	@Test
	public void wpaEapIsRefused() {
		scanned(ap("Office", "[WPA2-EAP-CCMP]", -50, 2412));
		connectDialog(1);
		press(DialogInterface.BUTTON_POSITIVE);
		// A WPA-EAP network is refused with a toast, and nothing is saved.
		assertTrue(ShadowToast.showedCustomToast("Error WPA-EAP not supported Office", R.id.text));
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}

	@Test
	public void connectReusesASavedNetwork() {
		// Saved before the scan, so no key is asked for and the connect enables this id instead of
		// adding a second entry.
		int id = save("Home", false, false);
		scanned(ap("Home", "[WPA2-PSK-CCMP]", -60, 2437));
		AlertDialog d = connectDialog(1);
		assertEquals(View.GONE, d.findViewById(R.id.passwd_table).getVisibility());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, wifi.getConfiguredNetworks().size());
		assertTrue(shadowOf(wifi).isNetworkEnabled(id));
	}

	@Test
	public void connectWhileConnectedWaitsForDisconnected() throws Exception {
		homeConnected();
		// Position 2 is Cafe, since the connected Home is listed first.
		connectDialog(2);
		press(DialogInterface.BUTTON_POSITIVE);
		// Index 1 because Home was saved first.
		int cafe = wifi.getConfiguredNetworks().get(1).networkId;
		// Cafe stays disabled while the disconnect from Home is pending.
		assertFalse(shadowOf(wifi).isNetworkEnabled(cafe));
		assertEquals("Home|Disconnecting from Home", rows().get(0));
		// Clearing the association and then sending DISCONNECTED is what lets the queued connect
		// to Cafe go ahead.
		associated("", -1, null);
		network(DetailedState.DISCONNECTED);
		assertTrue(shadowOf(wifi).isNetworkEnabled(cafe));
		assertEquals("Cafe|Connecting to Cafe (attempt 1)", rows().get(0));
		assertEquals("Disconnected", text(a.findViewById(R.id.title_lewy)));
	}

	@Test
	public void networkStatesUpdateTitleAndStatusRow() throws Exception {
		scanned(ap("Cafe", "", -50, 2412), ap("Home", "[WPA2-PSK-CCMP]", -60, 2437));
		// Associated without an IP; each sticky network state then rewrites the first row's
		// status.
		associated("Home", 0, null);
		network(DetailedState.OBTAINING_IPADDR);
		assertEquals("Home|Obtaining address from Home", rows().get(0));
		network(DetailedState.CONNECTED);
		assertEquals("Home|Connected to Home", rows().get(0));
		associated("", -1, null);
		// With no association, FAILED drops the Home status and the list falls back to scan order,
		// Cafe first.
		network(DetailedState.FAILED);
		assertEquals("Cafe|Open network", rows().get(0));
		network(DetailedState.DISCONNECTED);
		assertEquals("Disconnected", text(a.findViewById(R.id.title_lewy)));
	}

	@Test
	public void wrongKeyRemovesTheNetworkAndAsksAgain() {
		scanned(ap("Cafe", "", -50, 2412), ap("Home", "[WPA2-PSK-CCMP]", -60, 2437));
		// Position 2 is Home, the secured network, so a key field is shown.
		AlertDialog d = connectDialog(2);
		((EditText) d.findViewById(R.id.WEP)).setText("wrong");
		press(DialogInterface.BUTTON_POSITIVE);
		a.findViewById(R.id.BNewScan).performClick(); // the list is redrawn with Cafe first before the error comes
		idle();
		// Non-sticky supplicant error: the network just added is removed and a fresh key dialog
		// opens for the same SSID.
		c.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		idle();
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		assertNotSame(d, dialog());
		assertEquals("Network Home", shadowOf(dialog()).getTitle().toString());
		assertEquals("Wrong key, try again", text(dialog().findViewById(R.id.passwd_info)));
		assertEquals(View.VISIBLE, dialog().findViewById(R.id.passwd_table).getVisibility());
	}

	@Test
	public void forgetRemovesASavedNetwork() {
		save("Cafe", true, false);
		scanned(ap("Cafe", "", -50, 2412));
		connectDialog(1);
		// The neutral button of a saved network's dialog forgets it.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
	}
}
