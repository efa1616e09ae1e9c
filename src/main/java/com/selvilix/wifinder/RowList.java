/*
 * Holds one list row's data and turns it into display values. The signal level is shown as a graph
 * drawable, a percentage or dBm text, chosen by level_choose. The status value picks an icon.
 * Fields are set once in the constructor; only level_choose can change later.
 */
package com.selvilix.wifinder;

import android.net.wifi.WifiManager;

//klasa na wiersze w listview (wlasna klasa listy)
public class RowList {
	private String ssid=null;
	private String bssid=null;
	private String encrypt=null;
	private String statusWifi=null;
	private int chanel=0;
	private int level=0;
	private int status=NA;
	private boolean animation_run = false;
	/**
	 * Selects which of the three LEVEL_ constants getView uses; every row starts with the graph.
	 */
	private int level_choose = LEVEL_GRAPH;
	
	public static final int LEVEL_GRAPH = 0;	
	public static final int LEVEL_PERCENT = 1;	
	public static final int LEVEL_DBM = 2;	
	
	//pokrywa dwa stany OFF, ON, jesli jest jakis AP status OPEN/CLOSE
	public static final int OPEN = 0;	
	public static final int CLOSE = 1;
	public static final int WifiON = 2;	//WHEN WIFI ON = do wyswietlenia animacji
	public static final int NA = -1;

	public RowList(String ssid, int chanel, int level, int status, String bssid, String encrypt, String statusWifi, boolean animation_run) {
		this.ssid = ssid;
		this.chanel = chanel;
		this.level = level;
		this.status = status;
		this.bssid = bssid;
		this.encrypt = encrypt;
		this.statusWifi = statusWifi;
		this.animation_run = animation_run;
	}
	
	public int getLevelChoose(){
		return level_choose;
	}
	
	public void setLevelChoose(int choose){
		level_choose = choose;
	}
	
	public boolean getAnimationRun(){
		return animation_run;
	}
	
	public String getSSid(){
		return ssid;
	}
	
	public int getChanel(){
		return chanel;
	}
	
	public String getLeveldBm(){
		return (level+" dBm");
	}

	public String getLevelPercent(){
		int level_percent = 0;
		try{
			// calculateSignalLevel with 10 buckets returns 0..9, so the text runs from 0% to 90%
			// in steps of 10; an ArithmeticException leaves 0%.
			level_percent = WifiManager.calculateSignalLevel(level, 10)*10;
		}catch (ArithmeticException e) {};
		return (level_percent+"%");
	}
	
	public int getLevelGraph(){
		int level_graph = 0;
		// 10000 is the marker level for rows that are not scan results; it maps to -1 and so to
		// signal_0.
		if(level==10000)
			level_graph = -1;
		else
			level_graph = WifiManager.calculateSignalLevel(level, 5);	
		int resource;
		// Buckets 0..4 from calculateSignalLevel(level, 5) pick signal_1..signal_5; only the -1
		// marker reaches the default.
		switch (level_graph) {
			case 0:
				resource=R.drawable.signal_1;
				break;
			case 1:
				resource=R.drawable.signal_2;
				break;
			case 2:
				resource=R.drawable.signal_3;
				break;
			case 3:
				resource=R.drawable.signal_4;
				break;
			case 4:
				resource=R.drawable.signal_5;
				break;
			default:
				resource=R.drawable.signal_0;
				break;
		}
		return resource;
	}
	
	public int getLevelInt(){
		return level;
	}
	
	public String getBessid(){
		return bssid;
	}
	
	public String getEncrypt(){
		return encrypt;
	}
	
	public String getStatusWifi(){
		return statusWifi;
	}
	
	public int getStatusResource(){
		int resource;
		switch (status) {
			case OPEN:
				resource=R.drawable.open;
				break;
			case CLOSE:
				resource=R.drawable.close;
				break;
			case WifiON:
				resource=R.drawable.wifion;
				break;
			// NA, or any other unknown status, shows the error icon.
			default:
				resource=R.drawable.error;
				break;
		}
		return resource;
	}
}
