/*
 * Tests the rules the scan screen rests on: channel numbers derived from frequency, the three
 * signal level displays chosen from the level menu, and the IP text in the connected network's
 * dialog.
 */
package com.selvilix.wifinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowWifiManager;

/** The rules that the jobs rest on: channels, level displays, the dialog's IP text. */
public class RulesTest extends AppTestBase {
	@Test
	public void channelFromFrequency() {
		// All levels are equal, so the rows keep the given order: 2412 MHz gives 1, 2484 gives 14,
		// and 5180 gives 0.
		scanned(ap("One", "", -50, 2412), ap("Fourteen", "", -50, 2484), ap("Five", "", -50, 5180));
		ListView list = a.getListView();
		assertEquals(1, ((RowList) list.getItemAtPosition(1)).getChanel());
		assertEquals(14, ((RowList) list.getItemAtPosition(2)).getChanel());
		assertEquals(0, ((RowList) list.getItemAtPosition(3)).getChanel());
	}

	private View firstRow(int levelView) {
		// Menu 5 opens the level display choice; the item index picks the display, and row 1 is
		// then rebuilt from the adapter.
		menu(5);
		shadowOf(dialog()).clickOnItem(levelView);
		idle();
		return a.getListView().getAdapter().getView(1, null, a.getListView());
	}

	@Test
	public void threeLevelDisplays() {
		ShadowWifiManager.setSignalLevelInPercent(1f);
		scanned(ap("Cafe", "", -40, 2412));
		View row = firstRow(1);
		// With this shadow setting, a level of -40 dBm is expected to read 90%, and the graph is
		// hidden.
		assertEquals("90%", text(row.findViewById(R.id.text_level)));
		assertEquals(View.GONE, row.findViewById(R.id.level).getVisibility());
		row = firstRow(2);
		assertEquals("-40 dBm", text(row.findViewById(R.id.text_level)));
		row = firstRow(0);
		assertEquals(View.GONE, row.findViewById(R.id.text_level).getVisibility());
		ImageView graph = (ImageView) row.findViewById(R.id.level);
		// In the graph display the text is hidden and this level picks the signal_5 image.
		assertEquals(R.drawable.signal_5, shadowOf(graph.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void dialogIpTextKeepsLeadingZeroOctets() throws Exception {
		save("Lab", true, true);
		associated("Lab", 0, "10.0.0.1");
		network(DetailedState.CONNECTED);
		scanned(ap("Lab", "", -50, 2412));
		clickRow(1);
		assertEquals("10.0.0.1", text(dialog().findViewById(R.id.dialog_ip)));
	}
}
