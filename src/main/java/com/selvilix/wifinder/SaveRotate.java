/*
 * Holds a scan result list and two counter values, all given at construction. The getters return
 * them unchanged, and nothing can set them afterwards.
 */
package com.selvilix.wifinder;

import android.net.wifi.ScanResult;

import java.util.List;

public class SaveRotate {
	private List<ScanResult> result = null;
	private long counter_to_finish = 0;
	private long counter_base = 0;

	public SaveRotate (List<ScanResult> scan, long counter_finish, long counter_b) {
		result = scan;
		counter_to_finish = counter_finish;
		counter_base = counter_b;
	}

	public List<ScanResult> getScanList() {
		return result;
	}

	public long getCounterToFinish() {
		return counter_to_finish;
	}

	public long getCounterBase() {
		return counter_base;
	}
}
