/*
 * Builds list rows for the saved Wi-Fi configurations and keeps network_list index-aligned with
 * those rows, so a chosen row maps back to a networkId. The constructor lists the currently
 * connected network first, then the others, and reorders network_list to match. When nothing is
 * saved it adds one placeholder row instead. setPosition must run before isConnected,
 * getCurrentNetworkId or deleteCurrentPosition, which all read the stored position.
 */
package com.selvilix.wifinder;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class KnownNetworks {
	private scan main = null;
	private boolean menu_setup = false;
	private int position = -1;
	private int connected = -1;
	private List<WifiConfiguration> network_list = null;
	private List<RowList> rowList = null;

	public KnownNetworks(scan context, WifiManager manager, List<RowList> list) {
		main = context;
		rowList = list;
		// The list is shared with the caller, so clearing it here drops any earlier rows.
		rowList.clear();
		
		network_list = manager.getConfiguredNetworks();
		
		for (int c=0; c<network_list.size(); c++) {
			if (network_list.get(c).status == WifiConfiguration.Status.CURRENT) {
				connected = c;
				boolean encripted;
		        // A network counts as open only when key management allows NONE and shared-key
		        // authentication is not allowed; otherwise its row gets CLOSE status.
		        if((network_list.get(c).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) && !(network_list.get(c).allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED))) encripted = false;
		        else encripted = true;
		        // Drops the first and last character of the stored SSID.
		        String ssid = network_list.get(c).SSID.substring(1,network_list.get(c).SSID.length()-1);
		        // Level 10000 makes RowList.getLevelGraph show signal_0 for these rows.
		        RowList row = new RowList(ssid, 0, 10000, (encripted == false) ? RowList.OPEN : RowList.CLOSE, "LIST", null, String.format(main.getApplicationContext().getString(R.string.forget_list_connected), ssid), false);
				rowList.add(row);			
			}
		}
		
		for (int c=0; c<network_list.size(); c++) {
			if (c != connected) {
		        boolean encripted;
		        if((network_list.get(c).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) && !(network_list.get(c).allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED))) encripted = false;
		        else encripted = true;
		        RowList row = new RowList(network_list.get(c).SSID.substring(1,network_list.get(c).SSID.length()-1), 0, 10000, (encripted == false) ? RowList.OPEN : RowList.CLOSE, "LIST", null, main.getApplicationContext().getString(R.string.forget_list), false);
				rowList.add(row);			
			}
		}
		
		if (connected != -1) { // network_list w kolejnosci wierszy: polaczona siec pierwsza
			// Example: with three saved networks and the connected one at index 2, the rows are in
			// order 2,0,1; moving entry 2 to the front gives network_list the same order, so
			// connected becomes 0.
			network_list.add(0, network_list.remove(connected));
			connected = 0;
		}

		if (rowList.isEmpty() == true) {
			RowList row = new RowList(main.getApplicationContext().getString(R.string.forget_list_no_entry), 0, 10000, RowList.WifiON, "ON", null, "", false);
			rowList.add(row);				
		}

		main.update();
	}
	
	public void setupMenuComplete() {
		menu_setup = true;
	}

	public boolean checkSetupMenu() {
		return menu_setup;
	}


	public void setPosition(int p) {
		position = p-1; // odjac naglowek
	}
	
	public boolean isConnected() {
		// position is -1 before setPosition is called, or after setPosition(0), since 0-1 = -1.
		if ((connected == -1) || (position == -1)) return false;
		else if (connected == position) return true;
		else return false;
	}
	
	public int getCurrentNetworkId() {
		return network_list.get(position).networkId;
	}
	
	public void deleteCurrentPosition() {
		rowList.remove(position);
		// Removing the same index from both lists keeps them aligned, and every later row shifts
		// up by one.
		network_list.remove(position);
		if (position == connected) connected = -1;
		main.update();
		return;
	}
	
	public void deleteAll() {
		// Only the rows are cleared; the placeholder is the same row the constructor adds for an
		// empty list.
		rowList.clear();
		RowList row = new RowList(main.getApplicationContext().getString(R.string.forget_list_no_entry), 0, 10000, RowList.WifiON, "ON", null, "", false);
		rowList.add(row);				
		main.update();
		return;
	}
}
