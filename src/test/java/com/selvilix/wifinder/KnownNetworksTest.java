/*
 * Tests the saved-networks view, opened by menu item 2 after a scan. Its rows list the shadow
 * WifiManager's configurations, a tap asks to forget one, menu 7 forgets all and menu 6 returns to
 * the scan list. Each test checks both the configured networks and the rows drawn.
 */
package com.selvilix.wifinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Job 13: the known networks list, its forget dialogs and its menu. */
public class KnownNetworksTest extends AppTestBase {
	private void savedABC(boolean bConnected) {
		// enableNetwork(id, false) enables each without disabling the others; only B is marked
		// current when bConnected is true.
		for (String ssid : new String[] {"A", "B", "C"}) wifi.enableNetwork(save(ssid, true, bConnected && ssid.equals("B")), false);
		scanned(ap("Cafe", "", -50, 2412));
		menu(2);
	}

	private List<String> saved() {
		List<String> out = new ArrayList<String>();
		for (WifiConfiguration conf : wifi.getConfiguredNetworks()) out.add(conf.SSID);
		return out;
	}

	private void forgetRow(int position) {
		clickRow(position);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void knownNetworksForgetAllAndBackToScanList() {
		savedABC(true);
		// The connected network comes first, the others in saved order.
		assertEquals(Arrays.asList("B|Connected to B, tap to forget", "A|Tap to forget", "C|Tap to forget"), rows());
		menu(7);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(shadowOf(wifi).isNetworkEnabled(1));
		assertTrue(saved().isEmpty());
		// With nothing saved, the list shows one placeholder row.
		assertEquals(Arrays.asList("No entry|"), rows());
		menu(6);
		assertEquals(Arrays.asList("Cafe|Open network"), rows());
	}

	@Test
	public void forgettingTheConnectedRowDisconnectsThenRemovesIt() {
		savedABC(true);
		forgetRow(1);
		assertFalse(shadowOf(wifi).isNetworkEnabled(0));
		assertEquals(Arrays.asList("\"A\"", "\"C\""), saved());
		assertEquals(Arrays.asList("A|Tap to forget", "C|Tap to forget"), rows());
	}

	@Test
	public void twoForgetsInARowRemoveTheRowsPicked() {
		savedABC(false);
		forgetRow(1);
		// The second forget uses the list redrawn after the first: with A gone, row 2 is C, so
		// only B is left.
		forgetRow(2);
		assertEquals(Arrays.asList("\"B\""), saved());
		assertTrue(shadowOf(wifi).isNetworkEnabled(1));
	}

	@Test
	public void forgetAllWithNoSavedNetwork() {
		scanned(ap("Cafe", "", -50, 2412));
		menu(2);
		assertEquals(Arrays.asList("No entry|"), rows());
		menu(7);
		press(DialogInterface.BUTTON_POSITIVE);
		// Forgetting all with nothing saved leaves the placeholder.
		assertEquals(Arrays.asList("No entry|"), rows());
	}
}
