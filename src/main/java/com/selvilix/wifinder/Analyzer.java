package com.selvilix.wifinder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import java.util.List;

public class Analyzer extends Activity {
	WifiManager managerWifi=null;
	MyCount timer=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	        managerWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		        @Override
			public void onReceive(Context c, Intent intent) {
	        	 drawCanvas(managerWifi.getScanResults());
			}
	        };
	        
	        registerReceiver(broadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); 
	        managerWifi.startScan();	
	        timer = new MyCount(1100, 100);
	        timer.start();
	}
	
	private void drawCanvas(List<ScanResult> list) {
		int frequency;
		int level;
		String ssid;

		if (list.isEmpty()) return;
		
		int size = list.size();
		
		for (int j = 0; j < size; j++) {
			frequency=list.get(j).frequency; //czestotliwosc
			level=list.get(j).level; // sila dbm
			ssid= list.get(j).SSID; //SSID
		}
	}
	
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			managerWifi.startScan();	
			timer.cancel();
			timer=null;
			timer = new MyCount(1100, 100);
			timer.start();		
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			long seconds = millisUntilFinished / 1000;
			String.valueOf(seconds);
		}
	}
}
