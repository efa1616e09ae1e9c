/*
 * Draws a live chart of nearby Wi-Fi access points. A one-shot CountDownTimer restarts itself
 * every 1.1 s and asks WifiManager for a new scan. A receiver registered for scan-results
 * broadcasts passes each result list to drawCanvas. drawCanvas paints a fresh 480x320 bitmap with
 * one green bar and SSID label per access point, placed across by frequency and up by signal
 * strength. onDestroy ends the loop by cancelling the timer and unregistering the receiver.
 */
package com.selvilix.wifinder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ImageView;

import java.util.List;

public class Analyzer extends Activity {
	WifiManager managerWifi=null;
	MyCount timer=null;
	BroadcastReceiver broadcastReceiver=null;
	ImageView obraz=null;
	Canvas canvas=null; // ostatni rysunek
	// Rozmiar rysunku; kanaly 2.4 GHz od 1 (2412 MHz) do 14 (2484 MHz) na calej szerokosci
	static final int SZEROKOSC=480;
	static final int WYSOKOSC=320;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		obraz=new ImageView(this);
		setContentView(obraz);
		
	        managerWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        broadcastReceiver = new BroadcastReceiver() {
		        @Override
			public void onReceive(Context c, Intent intent) {
	        	 drawCanvas(managerWifi.getScanResults());
			}
	        };
	        
	        // The receiver is registered before the first startScan, so the results of that first
	        // scan reach drawCanvas.
	        registerReceiver(broadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); 
	        managerWifi.startScan();	
	        // The timer runs 1100 ms with 100 ms ticks; onTick is empty, so only onFinish does any
	        // work.
	        timer = new MyCount(1100, 100);
	        timer.start();
	}
	
	private void drawCanvas(List<ScanResult> list) {
		int frequency;
		int level;
		String ssid;

		// An empty scan keeps the previous picture on screen.
		if (list.isEmpty()) return;
		
		int size = list.size();
		Bitmap bitmap=Bitmap.createBitmap(SZEROKOSC, WYSOKOSC, Bitmap.Config.ARGB_8888);
		canvas=new Canvas(bitmap);
		Paint paint=new Paint();
		paint.setColor(Color.GREEN);
		paint.setTextSize(16);
		paint.setTextAlign(Paint.Align.CENTER);
		
		for (int j = 0; j < size; j++) {
			frequency=list.get(j).frequency; //czestotliwosc
			level=list.get(j).level; // sila dbm
			ssid= list.get(j).SSID; //SSID
			// w poprzek wg czestotliwosci, silniejszy sygnal wyzej
			float x=20+(frequency-2412)*(SZEROKOSC-40)/72f;
			float y=WYSOKOSC-(level+110)*3; // -110 dBm na dole, -20 dBm u gory
			// Example: channel 6 at 2437 MHz and -60 dBm gives x = 20+25*440/72 ≈ 172.8 and y =
			// 320-50*3 = 170, so the bar is 8 pixels wide from y 170 to the bottom edge, with the
			// label 4 pixels above it.
			canvas.drawRect(x-4, y, x+4, WYSOKOSC, paint);
			canvas.drawText(ssid, x, y-4, paint);
		}
		obraz.setImageBitmap(bitmap);
	}

	@Override
	public void onDestroy() {
		// Zamkniety ekran nie skanuje dalej
		timer.cancel();
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Starts the next scan, then replaces the shared timer field with a fresh 1.1 s timer;
			// this keeps the loop going and leaves onDestroy the current timer to cancel.
			managerWifi.startScan();	
			timer.cancel();
			timer=null;
			timer = new MyCount(1100, 100);
			timer.start();		
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
