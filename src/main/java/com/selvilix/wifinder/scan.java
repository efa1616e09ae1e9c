/*
 * Drives a Wi-Fi scanner screen. It starts scans, turns the system's scan results into RowList
 * rows shown through WifiAdapter, and offers dialogs to connect to, disconnect from or forget a
 * network. Buttons, menus and the auto-scan countdown call newScan, whose one-shot receiver passes
 * the results to listScanResult. A second receiver follows Wi-Fi, network and supplicant state and
 * redraws through listScanResult with the new DetailedState. Fields such as networkPick,
 * prevState, connectNetworkId, tmpSSID and attempt carry a pending connection across these
 * broadcasts; while a KnownNetworks list is active, it owns the list and the menu instead.
 */
package com.selvilix.wifinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class scan extends ListActivity {

	// Activity menu number
	private static final int APP_ID = 0;
	/**
	 * Item ids for the options menu; onOptionsItemSelected switches on them, and Menu_AutoScan is
	 * also looked up by id to retitle it.
	 */
	private static final int Menu_ABOUT = 1;
	private static final int Menu_KnownNetworks = 2;
	private static final int Menu_PREFERENCJE = 3;
	private static final int Menu_AutoScan = 4;
	private static final int Menu_LevelChoose = 5;
	private static final int Menu_ScanList = 6;
	private static final int Menu_DeleteAll = 7;
	private static final int Menu_Analyzer = 8;

	// Global variable
	private List<RowList> rowList=null;
	private WifiAdapter wifiAdapter=null;
	private WifiManager mainMangerWifi=null;
	/**
	 * Two instances of one receiver class: this one is registered only from newScan until a scan
	 * result arrives, while receiverNetChange stays registered from onCreate to onDestroy.
	 */
	private WifiBroadcast receiverScanResult=new WifiBroadcast();
	private WifiBroadcast receiverNetChange=new WifiBroadcast();
	private RowList w=null;
	private Button BnewScan=null;
	/**
	 * True when the activity was rebuilt from a retained SaveRotate; it stops onResume from
	 * rescanning and is cleared after the next Wi-Fi state broadcast.
	 */
	private boolean changeOrientation=false;
	private NotificationManager mManager;
	private CheckBox onlyAp=null;
	private RowList netListaCheck=null;
	/**
	 * Network id of a connection still waiting for the old network to drop; -1 means nothing is
	 * pending.
	 */
	private int connectNetworkId=-1;
	/**
	 * SSID whose status line is shown while the device is not associated (connecting,
	 * disconnecting, failed); null when no network is picked.
	 */
	private String networkPick=null;
	private List<ScanResult> netList=null;
	/**
	 * Last DetailedState seen by the receiver, reused by listScanResult when it is called without
	 * a state.
	 */
	private DetailedState prevState=null;
	/**
	 * SSID last seen as connected or obtaining an address; used as the label while it is being
	 * disconnected for a switch.
	 */
	private String prevNetworkConnected="";
	/**
	 * SSID of the network queued in connectNetworkId, restored into networkPick when the old
	 * connection reports DISCONNECTED.
	 */
	private String tmpSSID="";
	/**
	 * Connect attempt number shown in the connecting status; raised on each DISCONNECTED that
	 * re-enables a pending network, reset to 1 otherwise.
	 */
	private int attempt=1;
	/**
	 * Static, so it outlives activity instances within one process; the first-run info dialog is
	 * shown at most once per process.
	 */
	private static boolean startInfo=true;
	/**
	 * Stays true until the first onPause, so the first onResume after creation does not start a
	 * soft scan.
	 */
	private boolean first_run=true;
	private List<WifiConfiguration> wifiConfList=null;
	private WifiConfiguration wifiConf=null;
	private boolean connected;
	private Notification notification=null;
	private KnownNetworks knownList=null;
	/**
	 * Records whether the scan-mode menu is currently built, so onPrepareOptionsMenu can rebuild
	 * it after leaving known-networks mode.
	 */
	private boolean menu_setup=false;
	/**
	 * List position, header row included, of the row whose dialog was last opened; the forget
	 * dialog passes it to KnownNetworks.
	 */
	private int current_selected_position=0;
	private String	version="1.0";	
	/**
	 * Milliseconds left on the running countdown, updated every tick and retained across rotation
	 * so the countdown can resume.
	 */
	private long counter_to_finish=0;
	/**
	 * Full countdown length the user chose; each finished countdown restarts with this value.
	 */
	private long counter_base=0;
	/**
	 * Set by the Wi-Fi state receiver while Wi-Fi is enabling or enabled; enables the scan-mode
	 * menu group.
	 */
	private boolean new_scan_menu=false;
	public MyCount counter=null;
	private TextView title_lewy=null;
	private TextView title_prawy=null;
	/**
	 * Signal display mode matching the dialog choices: 0 graphic, 1 percent, 2 dBm; persisted in
	 * the "options" file.
	 */
	private int level_choose=RowList.LEVEL_GRAPH;  // default value = 0 or graph leavel 

	/**
	 * Auto-scan countdown ticking every 100 ms; the remaining seconds go to the title and each
	 * expiry triggers a full scan and a fresh countdown.
	 */
	public class MyCount extends CountDownTimer {

    	public MyCount(long millisInFuture, long countDownInterval) {
    	   super(millisInFuture, countDownInterval);
    	}

		@Override
		public void onFinish() {
			// Runs a full (not soft) scan, then replaces the field with a new countdown of
			// counter_base milliseconds, so auto-scan repeats until something cancels and nulls
			// counter.
			newScan(false);
			counter.cancel();
			counter=null;
			// set new timer to restart counter
			counter=new MyCount(counter_base,100);
			counter.start();
		}

		@Override
		public void onTick(long msec) {
			// Saved so onRetainNonConfigurationInstance can pass it on; with a 6000 ms base the
			// first ticks show 5 seconds because msec/1000 truncates.
			counter_to_finish=msec;
			title_prawy.setText(String.format(getString(R.string.auto_scan_title),(msec/1000)));
		}
    }	

    // ---------------------------------------------------- On create ---------------------------------------------------------//
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Take version app
        PackageManager pm=getPackageManager();
        // If the package lookup fails, version keeps its "1.0" default.
        try{
        	PackageInfo info=pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        	version=info.versionName;
        }catch(NameNotFoundException e){}
        
        Log.d(getString(R.string.app_name),"Welcome to "+getString(R.string.app_name)+" v"+version);

        //Preferences 
        infoNowaWersja();

        // Set Title layout
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main); 
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        
        // Create Notify object
        mManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
        
        // Global listViews
        rowList = new ArrayList<RowList>();
        netList = new ArrayList<ScanResult>();
        title_lewy=(TextView) findViewById(R.id.title_lewy);
        title_prawy=(TextView) findViewById(R.id.title_prawy);
        title_lewy.setText(getString(R.string.app_name));

        // List ListView
        ListView lv=getListView();
        // The header becomes list position 0, so click positions and KnownNetworks positions count
        // it.
        View headerContent = LayoutInflater.from(this).inflate(R.layout.table_title, null) ;
        lv.addHeaderView(headerContent);
        onlyAp=(CheckBox) findViewById(R.id.OnlyAp);
        // Only hot spot checklist check/uncheck 
        onlyAp.setOnClickListener(new android.widget.CheckBox.OnClickListener() {
			// Toggling the only-open filter redraws from the last scan without scanning again.
			public void onClick(View v) {
				listScanResult(null);
			}
		});
        
        //Setup WiFi manager
        mainMangerWifi=(WifiManager) getSystemService(Context.WIFI_SERVICE);
        
        // Setup rowList
        wifiAdapter=new WifiAdapter(this,R.layout.wifi_row2,rowList);
        setListAdapter(wifiAdapter);
       
        // New scan button
        BnewScan=(Button) findViewById(R.id.BNewScan);
        // Both controls stay off until the receiver sees WIFI_STATE_ENABLED.
        BnewScan.setEnabled(false);
        onlyAp.setEnabled(false);
        BnewScan.setOnClickListener(new android.widget.Button.OnClickListener() {
			public void onClick(View v) {
				// if AutoScan is ON then turn off and make new scan
				if(counter!=null){
					counter.cancel();
					counter=null;
					niceToast(getString(R.string.auto_scan_mode_off));
					title_prawy.setText(R.string.auto_scan_off);
				}
				newScan(false);
			}
		});
        
        // If orientation changes set old variable 
        final Object saved_obj=getLastNonConfigurationInstance();
        if(saved_obj==null)changeOrientation=false;
        else{
        	changeOrientation=true;
        	SaveRotate save_rotate=(SaveRotate) saved_obj;
        	netList=save_rotate.getScanList();
        	counter_to_finish=save_rotate.getCounterToFinish();
        	counter_base=save_rotate.getCounterBase();
        	// A positive remainder means auto-scan was running; it continues from the remaining
        	// time, while counter_base keeps the full length for later rounds.
        	if(counter_to_finish>0){
        		counter=new MyCount(counter_to_finish,100);
        		counter_to_finish=0; // the next tick sets it again
        		counter.start(); // resume the auto scan countdown
        	}
        }

        // Register receiver for WIFI changes
        IntentFilter receiverIntentFilter=new IntentFilter();
        receiverIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        receiverIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        receiverIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver( receiverNetChange, receiverIntentFilter ); 

        // Load level option choose from file or create new file if cannot found oprion file
        try{
			FileInputStream plik=openFileInput("options");
			int znak;
			String odczyt="";
			while(true){
				znak=plik.read();
				if(znak==-1)break;
				odczyt=odczyt+(char) znak;
			}
			plik.close();
			level_choose=Integer.valueOf(odczyt);
			Log.d(getString(R.string.app_name), "Read option file");
		}catch(FileNotFoundException e){
			saveLevelChoose("0");
		}catch(IOException e){
			Log.e(getString(R.string.app_name), "Read file error");
		}
    }

// ------------------------------------------------------ Menu ---------------------------------------------------------//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
    	// Builds one of two menus: scan mode (known networks, auto-scan, level view, analyzer, settings,
    	// about) or known-networks mode (back to scan list, forget all), chosen by whether
    	// knownList is set.
    	boolean result = super.onCreateOptionsMenu(menu);
        menu.clear();
        menu.setQwertyMode(true);
        // Only group APP_ID is toggled by Wi-Fi state; settings and about are in other groups and
        // stay enabled.
        if(knownList==null){
        	menu_setup=true;
        	menu.add(APP_ID, Menu_KnownNetworks, 0,getString(R.string.known_networks)).setIcon(android.R.drawable.ic_menu_search);
        	menu.add(APP_ID, Menu_AutoScan, 0,getString(R.string.auto_scan_on)).setIcon(android.R.drawable.ic_menu_rotate);
        	menu.add(APP_ID, Menu_LevelChoose,0,getString(R.string.level_view)).setIcon(android.R.drawable.ic_menu_manage);
        	menu.add(APP_ID, Menu_Analyzer,0,getString(R.string.analyzer)).setIcon(android.R.drawable.ic_menu_view);
        	menu.add(APP_ID+1, Menu_PREFERENCJE, 0,getString(R.string.preferences)).setIcon(android.R.drawable.ic_menu_preferences);
        	menu.add(APP_ID+2, Menu_ABOUT, 0,getString(R.string.app_name)).setIcon(android.R.drawable.ic_menu_info_details);
        }else{
        	menu_setup=false;
        	menu.add(APP_ID+5, Menu_ScanList, 0,getString(R.string.scan_list)).setIcon(android.R.drawable.ic_menu_search);
        	// APP_ID+6 group for option Delete all networks
        	menu.add(APP_ID+6, Menu_DeleteAll, 0,getString(R.string.forget_all)).setIcon(android.R.drawable.ic_menu_delete);
        }
        return result;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
    	// Rebuilds the menu when the mode changed since it was last built, then syncs the enabled
    	// state and the auto-scan title with the current state.
    	boolean result = super.onPrepareOptionsMenu(menu);
    	if(knownList==null){
	    	// Make first run material menu if onCreateOptionsMenu does not run
	    	if(!menu_setup)
	        	onCreateOptionsMenu(menu);
	    	// If WiFi is enabling or enabled make menu visible
	    	if(new_scan_menu){
	        	menu.setGroupEnabled(APP_ID, true);
	    	}else{
	        	menu.setGroupEnabled(APP_ID, false);
	    	}
			// The item reads "on" when no countdown exists and "off" while one runs.
			if(counter==null)menu.findItem(Menu_AutoScan).setTitle(getString(R.string.auto_scan_on));
			else menu.findItem(Menu_AutoScan).setTitle(getString(R.string.auto_scan_off));
    	}else{
	    	// Rebuilds once per KnownNetworks instance, using its own flag to avoid rebuilding on
	    	// every prepare.
	    	if(!knownList.checkSetupMenu()){
	    		onCreateOptionsMenu(menu);
	    		knownList.setupMenuComplete();
	    	}
    	}
    	return result;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem selecion_item){
    	
    	// Dialog with choices
    	AlertDialog.Builder wybor_alert=null;
    	switch (selecion_item.getItemId()) {
    	
    	// Opening known networks stops auto-scan and disables scanning controls; KnownNetworks
    	// then fills rowList, and listScanResult leaves the list alone while knownList is set.
    	case Menu_KnownNetworks:
			
    		if(counter!=null){
    		   	counter.cancel();
    			counter=null;
    			niceToast(getString(R.string.auto_scan_mode_off));
    			title_prawy.setText(R.string.auto_scan_off);
    		}
    		BnewScan.setEnabled(false);
    		onlyAp.setEnabled(false);
    	    knownList=new KnownNetworks(this,mainMangerWifi,rowList);

			break;
    	case Menu_AutoScan:
		  	if(counter==null){
		  		AutoScan();
		  	}else{
		  		counter.cancel();
		  		counter=null;
		  		niceToast(getString(R.string.auto_scan_mode_off));
		  		title_prawy.setText(getString(R.string.auto_scan_off));
		  	}
		  	break;
		case Menu_LevelChoose:
	    	// Options in the order of level_choose values: 0 graphic, 1 percent, 2 dBm.
	    	CharSequence[] wybor=
	    		{
	    			getString(R.string.level_graphic),getString(R.string.level_percent),getString(R.string.level_dbm),
	    		};
	    	wybor_alert=new AlertDialog.Builder(this);
	        wybor_alert.setTitle(getString(R.string.level_view));
	        wybor_alert.setSingleChoiceItems(wybor,level_choose,new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	            	// The choice is saved and applied right away by redrawing the current scan
	            	// list.
	            	level_choose=item;
					// save option level choose in file
					saveLevelChoose(String.valueOf(level_choose));
	            	listScanResult(null);
	            	dialog.dismiss();
	            }
	        });
	        wybor_alert.show();
			break;
    	case Menu_PREFERENCJE:
    		// Opens the system Wi-Fi settings screen.
    		Intent settings=new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
    		settings.addCategory(Intent.CATEGORY_DEFAULT);
    		startActivity(settings);
		    break;
    	case Menu_ScanList:
  	    	// Clearing knownList returns to scan mode; the next menu prepare rebuilds the scan
  	    	// menu and the list is redrawn from the last scan.
  	    	knownList=null;
  	    	BnewScan.setEnabled(true);
  	    	onlyAp.setEnabled(true);
  	    	listScanResult(null);
	    	break;
    	case Menu_Analyzer:
    		startActivity(new Intent(this,Analyzer.class));
    		break;
    	case Menu_ABOUT:
		    AboutDialog();

		    break;
    	case  Menu_DeleteAll:
	    	
    		AlertDialog.Builder forget_all=new AlertDialog.Builder(scan.this);
    		forget_all.setTitle(getString(R.string.network_forget_all_info));
    		forget_all.setIcon(R.drawable.wifion);
    		forget_all.setMessage(getString(R.string.forget_all_network_question));
    		forget_all.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog,int which) {
        			// Loads the configured networks first because forgetNerwork disables and
        			// removes them from wifiConfList. Position 1 is the first row after the
        			// header.
        			wifiConf=null;
    				wifiConfList=mainMangerWifi.getConfiguredNetworks();
    				knownList.setPosition(1);
    				forgetNerwork(knownList.isConnected(),-1,true); // id not used when all are removed
    				knownList.deleteAll();
    			}
    		});
    		forget_all.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog,int which) {
    			}
    		});
    		forget_all.show();
	    	break;
		}
    	return super.onOptionsItemSelected(selecion_item);
    }
    
// ------------------------------------------------------ Private Methods ---------------------------------------------------------//
    private void AboutDialog(){
		// About dialog showing the version; the second button opens a web page through
		// ACTION_VIEW.
		new AlertDialog.Builder(scan.this)
		.setTitle(getString(R.string.about))
		.setIcon(R.drawable.icon)
		.setMessage(String.format(getString(R.string.about_description),version))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
			}
		})
		.setNegativeButton(getString(R.string.visit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent web=new Intent(Intent.ACTION_VIEW);
				web.setData(Uri.parse("http://www.vendor.example"));
				startActivity(web);
			}
		})
		.show();
    }
    /**
     * Posts a notification whose text depends on i: 1 connected, 2 obtaining address, 3
     * disconnecting, 4 forget, 5 Wi-Fi on, 6 Wi-Fi off; n fills the network name where the text
     * takes one.
     */
    public void GorneInfo(int i,String n){
    	Intent intent = new Intent(this,scan.class);
    	if(i==1){
    		notification = new Notification(R.drawable.icon,
    				String.format(getString(R.string.notification_connected),n) , System.currentTimeMillis());
    	}else if(i==2){
    		notification = new Notification(R.drawable.icon,
    				String.format(getString(R.string.notification_obtaining),n) , System.currentTimeMillis());
    	}else if(i==3){
    		notification = new Notification(R.drawable.icon,
    				String.format(getString(R.string.notification_disconnecting),n) , System.currentTimeMillis());
    	}else if(i==4){
    		notification = new Notification(R.drawable.icon,
    				String.format(getString(R.string.notification_forget),n) , System.currentTimeMillis());
    	}else if(i==5){
    		notification = new Notification(R.drawable.icon,getString(R.string.notification_wifi_on),System.currentTimeMillis());
    	}else if(i==6){
    		notification = new Notification(R.drawable.icon,getString(R.string.notification_wifi_off),System.currentTimeMillis());
    	}
    	// The pending intent reopens this activity; FLAG_CANCEL_CURRENT replaces any earlier one
    	// for request code 0.
    	notification.setLatestEventInfo(this,"","", PendingIntent.getActivity(getBaseContext(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT));
        // Posted and cancelled under the same APP_ID, so no entry is left in the status bar.
        mManager.notify(APP_ID,notification);
        mManager.cancel(APP_ID);
    }
    @Override
    public Object onRetainNonConfigurationInstance() {
    	
    	// Hands the scan list and countdown state to the next instance on a configuration change;
    	// onCreate unpacks it.
    	return new SaveRotate(netList,counter_to_finish,counter_base);
    }
	@Override
    public void onResume() {
        super.onResume();
        
        // Checked on every resume, so returning with Wi-Fi off always offers to turn it on.
        wifiDialog();

    }
    @Override
    public void onPause(){
    	// Marks later resumes as non-first so they soft-scan, and stops auto-scan, because the
    	// countdown must not scan while the screen is in the background.
    	mainMangerWifi.saveConfiguration();
    	first_run=false;
    	// Cancel counter if still on
    	if(counter!=null){
    	   	counter.cancel();
    		counter=null;
    		title_prawy.setText(R.string.auto_scan_off);
    	}else counter_to_finish=0; // stopped before: a rotation must not resume it
    	super.onPause();
    }
    private void wifiDialog(){
        // Treats anything other than enabled or enabling as off: it leaves known-networks mode,
        // shows a single "OFF" placeholder row and asks to turn Wi-Fi on.
        if (mainMangerWifi.getWifiState()!= WifiManager.WIFI_STATE_ENABLED &&
    			mainMangerWifi.getWifiState()!= WifiManager.WIFI_STATE_ENABLING ) {
        	
        	knownList=null;
        	rowList.clear();
        	netList.clear();
        	// The "OFF" BSSID marks this as a placeholder; clicking it reopens this dialog through
        	// showDialogNetwork.
        	w=new RowList(getString(R.string.wifi_off),0,10000,RowList.NA,"OFF",null,getString(R.string.wifi_off_msg),false);
        	rowList.add(w);
        	update();

        	AlertDialog.Builder adb=new AlertDialog.Builder(this);
        	adb.setTitle(getString(R.string.app_name));
        	adb.setIcon(R.drawable.wifion);
        	adb.setMessage(getString(R.string.wifi_enable_question));
        	adb.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog,int which) {
        		rowList.clear();
        		update();
        		// The list is emptied now; the Wi-Fi state receiver fills in enabling and enabled
        		// rows as the broadcasts arrive.
        		mainMangerWifi.setWifiEnabled(true);
        		GorneInfo(5,"");
        		}
        	});
        	adb.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog,int which) {
        		}
        		});
        	adb.show();
        }else if(!first_run && !changeOrientation){
    		Log.d(getString(R.string.app_name), "onResume: soft scan");
            newScan(true);
        }
    }
    @Override
    protected void onStop(){
    	// The scan receiver may already be unregistered after its last result, so the
    	// IllegalArgumentException is expected and only logged.
    	try{
    		unregisterReceiver(receiverScanResult);
    	}catch(IllegalArgumentException e){
    		Log.w(getString(R.string.app_name),"receiverScanResult not registered");
    	}
    	super.onStop();
    }
    @Override
    public void onDestroy(){
        // Pairs with the registration in onCreate.
        unregisterReceiver( receiverNetChange );
    	super.onDestroy();
    }
    /**
     * Resetting the adapter makes the list redraw from rowList after it was changed in place.
     */
    public void update() {
		setListAdapter(wifiAdapter);
	}
    /**
     * Registers the one-shot results receiver before starting the scan; the receiver unregisters
     * itself when results arrive. A full scan clears the rows and shows a toast first, a soft scan
     * keeps the old rows until results come.
     */
    private void newScan(boolean softScan){
    	registerReceiver( receiverScanResult, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ); 
    	if(!softScan){
    		rowList.clear();
    		update();
    		niceToast(getString(R.string.scan_msg));
    	}
    	mainMangerWifi.startScan();
    }
    /**
     * Callers must refresh wifiConfList first. With delete_all false, netListaCheck must hold the
     * picked row, whose SSID goes into the notification and the disconnecting status.
     */
    public void forgetNerwork(boolean act_connected, int act_networkId,boolean delete_all){
    	
    	if(delete_all){
    		GorneInfo(4,getString(R.string.all_networks));
    	}else{
    		GorneInfo(4,netListaCheck.getSSid());
    	}
    	// Disconnect
    	if (act_connected) {
    		for(int i=0;i<wifiConfList.size();i++){
    			mainMangerWifi.disableNetwork(wifiConfList.get(i).networkId);
            }
            connectNetworkId=-1;
            if(!delete_all)networkPick=netListaCheck.getSSid();
            listScanResult(DetailedState.DISCONNECTING);
    	}
    	// Removes every configured network, or only act_networkId.
    	if(delete_all){
        	for(int i=0;i<wifiConfList.size();i++){
        		mainMangerWifi.removeNetwork(wifiConfList.get(i).networkId);
        	}
    	}else{
        	mainMangerWifi.removeNetwork(act_networkId);
    	}
    }
    @Override
    public void onListItemClick(ListView l, View v, int i, long id){
    	// getItemAtPosition accounts for the header row, so position 0 yields the header view, not
    	// a RowList, and is ignored below.
    	super.onListItemClick(l,v,i,id);
    	showDialogNetwork(l.getItemAtPosition(i),false,i);
    }
    /**
     * Opens the dialog for a row, dispatching on its BSSID marker: "OFF" reopens the Wi-Fi prompt,
     * "LIST" offers to forget a known network, "ON" does nothing, and any real BSSID opens the
     * connect dialog. bad_password adds a wrong-password notice.
     */
    private void showDialogNetwork(Object check, boolean bad_password,int position){
		
    	current_selected_position=position;
    	if ( check instanceof RowList ) {
    		netListaCheck=(RowList) check;
    		
    		if (netListaCheck.getBessid().equals("OFF") ){
    			wifiDialog();
    		
    		}else if(netListaCheck.getBessid().equals("LIST")){
				AlertDialog.Builder forget_wifi=new AlertDialog.Builder(scan.this);
				forget_wifi.setTitle(String.format(getString(R.string.network_info),netListaCheck.getSSid()));
				forget_wifi.setIcon(R.drawable.wifion);
				forget_wifi.setMessage(String.format(getString(R.string.forget_network_question),netListaCheck.getSSid()));
				forget_wifi.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
	        			wifiConf=null;
	    				wifiConfList=mainMangerWifi.getConfiguredNetworks();
	    				// The stored position includes the header row; KnownNetworks resolves
	    				// which network it means, whether it is connected and its id.
	    				knownList.setPosition(current_selected_position);
	    				forgetNerwork(knownList.isConnected(),knownList.getCurrentNetworkId(),false);
	    				knownList.deleteCurrentPosition();
					}
    			});
    			forget_wifi.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int which) {
    				}
    			});
    			forget_wifi.show();
        		
    		}else if(!netListaCheck.getBessid().equals("ON")){
    			// The row counts as connected only when the device is associated and the active
    			// SSID equals the row's SSID.
    			connected=false;
    			WifiInfo activeNet=mainMangerWifi.getConnectionInfo() ;       
    			if(activeNet.getNetworkId()!=-1){
    				if(activeNet.getSSID().replaceAll("^\"(.*)\"$","$1").equals(netListaCheck.getSSid()))connected=true;
    			}
    			// Dialog wpisz wep
    	    	LayoutInflater factory=LayoutInflater.from(this);
    			View v=factory.inflate(R.layout.dialog,null);
    			final EditText WEP=(EditText) v.findViewById(R.id.WEP);
    			final CheckBox showPasswd=(CheckBox) v.findViewById(R.id.showPasswd);
    			WEP.setTransformationMethod(PasswordTransformationMethod.getInstance());
    			TextView signal_strenth_text=(TextView) v.findViewById(R.id.dialog_strength_text);
    			ImageView signal_stregth=(ImageView) v.findViewById(R.id.dialog_strength);
    			String encrypt="[OPEN]";
    		
    			// Shows the signal the same way the list does: an image for mode 0, text for
    			// percent or dBm.
    			if(netListaCheck.getLevelChoose()==RowList.LEVEL_GRAPH){
    				signal_stregth.setImageResource(netListaCheck.getLevelGraph());
    			}else{
    				signal_stregth.setVisibility(View.GONE);
    				signal_strenth_text.setVisibility(View.VISIBLE);
    				if(netListaCheck.getLevelChoose()==RowList.LEVEL_PERCENT){
    					signal_strenth_text.setText(netListaCheck.getLevelPercent());
    				}else if(netListaCheck.getLevelChoose()==RowList.LEVEL_DBM){
    					signal_strenth_text.setText(netListaCheck.getLeveldBm());
    				}
    			}
    			// An empty capabilities string means an open network and is shown as "[OPEN]".
    			if(!netListaCheck.getEncrypt().equals(""))encrypt=netListaCheck.getEncrypt();
    			TextView security=(TextView) v.findViewById(R.id.dialog_security);
    			security.setText(encrypt);
    			TextView channel=(TextView) v.findViewById(R.id.dialog_channel);
    			channel.setText("["+netListaCheck.getChanel()+"]");
    			TextView ip=(TextView) v.findViewById(R.id.dialog_ip);
    			if(connected){
    				// The address is shown only for the connected network, using
    				// translateIPaddress.
    				ip.setText(translateIPaddress(activeNet.getIpAddress()));
    				TableLayout ip_table=(TableLayout) v.findViewById(R.id.ip_table);
    				ip_table.setVisibility(View.VISIBLE);
    			}else{
    				ip.setText("");
    			}
    			if(bad_password){
    				TextView pass_info=(TextView) v.findViewById(R.id.passwd_info);
    				pass_info.setText(getString(R.string.network_wrong_password));
    			}
    			AlertDialog.Builder d=new AlertDialog.Builder(this);
    			d.setIcon(R.drawable.wifion);
    			d.setTitle(String.format(getString(R.string.network_info),netListaCheck.getSSid()));
    			d.setView(v);
    			showPasswd.setOnClickListener(new android.widget.CheckBox.OnClickListener() {
    				public void onClick(View v) {
    					// Checking the box shows the typed key in plain text; unchecking masks it
    					// again.
    					if (showPasswd.isChecked() == false)  {
    						WEP.setTransformationMethod(PasswordTransformationMethod.getInstance());
    					}else{
    						WEP.setTransformationMethod(null);
    					}
    				}
    			});
    			final String button_title;
    			if(connected) button_title=getString(R.string.disconnect);
    			else button_title=getString(R.string.connect);
    					
    			wifiConf=null;
    			// Configured SSIDs are stored in double quotes, so the row's SSID is quoted before
    			// comparing; the last match wins.
    			wifiConfList=mainMangerWifi.getConfiguredNetworks();
    			for(int j=0;j<wifiConfList.size();j++){
    				if(("\""+netListaCheck.getSSid()+"\"").equals(wifiConfList.get(j).SSID))wifiConf=wifiConfList.get(j);
    			}
    			// The key field is shown only for an encrypted network with no saved
    			// configuration.
    			if(encrypt.equals("[OPEN]") || wifiConf!=null){
    			}else{
    				TableLayout passwd_table=(TableLayout) v.findViewById(R.id.passwd_table);
    				passwd_table.setVisibility(View.VISIBLE);
    			}
    			d.setPositiveButton(button_title, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int which) {
    					// Every configured network is disabled here while the highest priority is
    					// found, so only the network enabled afterwards can be joined.
    					int priority=0;
    					WifiInfo info=mainMangerWifi.getConnectionInfo();
    					int actualNetId=info.getNetworkId();
    					for(int i=0;i<wifiConfList.size();i++){
    						mainMangerWifi.disableNetwork(wifiConfList.get(i).networkId);
    						if(wifiConfList.get(i).priority>priority){
    							priority=wifiConfList.get(i).priority;
    						}
    					}
    					// For the connected network the button disconnects: disabling everything
    					// above drops it, and the list shows it as disconnecting.
    					if(connected){
    						networkPick=netListaCheck.getSSid();
		    				listScanResult(DetailedState.DISCONNECTING);
    						GorneInfo(3,networkPick.toString());
    					}else{
    						int netId;
    						// A new configuration gets priority one above all others and key
    						// settings chosen from the capabilities text: empty means open, "WEP"
    						// sets shared WEP with the typed key, "WPA" without "EAP" sets a
    						// quoted pre-shared key.
    						if(wifiConf==null){
    							wifiConf=new WifiConfiguration();
    							wifiConf.SSID="\""+netListaCheck.getSSid()+"\"";
    			    			wifiConf.priority=priority+1;
    							wifiConf.status=WifiConfiguration.Status.ENABLED;
    							if(netListaCheck.getEncrypt().equals("")){
    								wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);	
    							}else if(netListaCheck.getEncrypt().contains("WEP")){
    								wifiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
    								wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    								wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
    								wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
    								wifiConf.wepKeys[0]=WEP.getText().toString();
    							}else if(netListaCheck.getEncrypt().contains("WPA")){
    								if(netListaCheck.getEncrypt().contains("EAP")){
    									// Cannot support WPA EAP
    									niceToast("Error WPA-EAP not supported "+netListaCheck.getSSid());
    									return;
        							}else{
        								wifiConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        								wifiConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        								wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        								wifiConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        								wifiConf.preSharedKey="\""+WEP.getText().toString()+"\"";
        							}
    							}
    							netId = mainMangerWifi.addNetwork(wifiConf);
    						}else{
    							// An existing configuration is reused, and its priority is raised
    							// above the others only when it is lower.
    							netId=wifiConf.networkId;
    							if(wifiConf.priority<priority){
    								wifiConf.priority=priority+1;
    								mainMangerWifi.updateNetwork(wifiConf);
    							}
    						}
    						if ( netId!= -1 ) {
    							// Set values
    							connectNetworkId=netId;
    							tmpSSID=netListaCheck.getSSid();
    							// While still associated, the target is only queued in
    							// connectNetworkId and tmpSSID; the receiver enables it once
    							// DISCONNECTED arrives. Otherwise it is enabled at once, without
    							// disabling others.
    							if(actualNetId!=-1){
        							networkPick=prevNetworkConnected;
    				    			listScanResult(DetailedState.DISCONNECTING);
    							}else{
        							networkPick=netListaCheck.getSSid();
    				    			listScanResult(DetailedState.CONNECTING);
        							mainMangerWifi.enableNetwork(netId,false);
    							}
    						}else{
    							niceToast(getString(R.string.unable_to_connect));
    						}
    					}  
    				}
    			});

    			// Forget is offered only for networks that already have a saved configuration.
    			if(wifiConf!=null){
    				d.setNeutralButton(getString(R.string.forget), new DialogInterface.OnClickListener() {
    	    			public void onClick(DialogInterface dialog,int which) {
    	    				forgetNerwork(connected,wifiConf.networkId,false);
    	    			}
    				});
    			}
    			d.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    	    		public void onClick(DialogInterface dialog,int which) {
    	    		}
    			});
    	    	d.show(); 
    		}
    	}
    }
    /**
     * Maps a 2.4 GHz centre frequency in MHz to its channel, for example 2437 to 6 and 2484 to 14;
     * any other value, including 5 GHz frequencies, returns 0.
     */
    private int channel(int freq){
    	
    	int chanel=0;
    	switch (freq){
    	case 2412: chanel=1;break;
    	case 2417: chanel=2;break;
    	case 2422: chanel=3;break;
    	case 2427: chanel=4;break;
    	case 2432: chanel=5;break;
    	case 2437: chanel=6;break;
    	case 2442: chanel=7;break;
    	case 2447: chanel=8;break;
    	case 2452: chanel=9;break;
    	case 2457: chanel=10;break;
    	case 2462: chanel=11;break;
    	case 2467: chanel=12;break;
    	case 2472: chanel=13;break;
    	case 2484: chanel=14;break;
    	}
		return chanel;
    }
    /**
     * Rebuilds rowList from netList: the connected or picked network comes first with a status
     * line for state, then the other networks, filtered by the only-open checkbox. A null state
     * reuses prevState.
     */
    private void listScanResult(DetailedState state){

    	// If knownNEwtorks are on not use this function
    	if(knownList==null){
	    	String actState=null;
			boolean animation;
			int idConnNetwork=-1;
			String actionNetwork=null;
			boolean openNetwork=false;
	    	int size=netList.size();
	    	// With no state and no previous state there is no connection story to show, so the
	    	// picked network is forgotten.
	    	if(state==null){
	    		if(prevState==null){
	    			networkPick=null;
	    		}
	    		else state=prevState;
	    	}else{
	    		// A state change before any results exist only starts a scan; the results receiver
	    		// draws the list later.
	    		if(size==0){newScan(true);return;}
	    	}
			WifiInfo activeNet=mainMangerWifi.getConnectionInfo();
			if(activeNet.getNetworkId()!=-1)actionNetwork=activeNet.getSSID().replaceAll("^\"(.*)\"$","$1");
	    	rowList.clear();
	    	// The active SSID takes precedence over networkPick for choosing the first row.
	    	if((actionNetwork!=null) || (networkPick!=null)){
	    		String compare;
	    		if(actionNetwork==null){compare=networkPick;}
	    		else{compare=actionNetwork;};
	    		for ( int i = 0 ; i < size ; i++ ) {
	        		if((netList.get(i).SSID.equals(compare))){
	        			int checkOpen;
	        			actState=getString(R.string.status_idle);
	    				animation=false;
	    				// The index is recorded before the filter check, so a filtered encrypted
	    				// match is left out of the second loop as well.
	    				idConnNetwork=i;
	    				if(netList.get(i).capabilities.equals("")){
	    					openNetwork=true;
	    					checkOpen=RowList.OPEN;
	    				}else{
	    					if(onlyAp.isChecked()){
	    						continue;
	    					}
	    					checkOpen=RowList.CLOSE;
	    				}
	    				if(actionNetwork!=null && !state.equals(DetailedState.DISCONNECTING)){	        			
		        			// While associated, only obtaining-address and connected change the
		        			// status (disconnecting takes the picked network's status below); both
		        			// record the SSID as picked and as last connected.
		        			if (state.equals(DetailedState.OBTAINING_IPADDR)){
	        					networkPick=actionNetwork;
	        					prevNetworkConnected=actionNetwork;
	        					actState=String.format(getString(R.string.status_obtaining),actionNetwork);
		        			    animation=true;
		        			}else if (state.equals(DetailedState.CONNECTED)){
	        					networkPick=actionNetwork;
	        					prevNetworkConnected=actionNetwork;
	        					actState=String.format(getString(R.string.status_connected),actionNetwork);
		        			    animation=false;
		        			}
			        	}else if(networkPick!=null){
	        				// While not associated, the status follows the picked network's
	        				// attempt: failed, disconnected, connecting (with attempt number) or
	        				// disconnecting.
	        				if (state.equals(DetailedState.FAILED)){
	        					actState=String.format(getString(R.string.status_failed),networkPick);
	        				}else if(state.equals(DetailedState.DISCONNECTED)){
	        					actState=String.format(getString(R.string.status_disconnected),networkPick);
	        				}else if(state.equals(DetailedState.CONNECTING)){
	        					actState=String.format(getString(R.string.status_connecting),networkPick,attempt);
	        					animation=true;
	        				}else if(state.equals(DetailedState.DISCONNECTING)){
	        					actState=String.format(getString(R.string.status_disconnecting),networkPick);
	        					animation=true;
	        				}
		        		}
	    				w= new RowList(netList.get(i).SSID, channel(netList.get(i).frequency),
	    						netList.get(i).level,checkOpen,netList.get(i).BSSID,netList.get(i).capabilities,actState,animation);
	    				w.setLevelChoose(level_choose);
	    				rowList.add(w);
	    				// Only the first matching scan entry becomes the status row.
	    				break;
		    			}
	    			}
	    		}
		    	for ( int i = 0 ; i < size ; i++ ) {
		    		// Skips the entry already shown as the status row.
		    		if(i==idConnNetwork)continue; // jesli network to jest juz wkonstruowany
		    		if(netList.get(i).capabilities.equals("")){
		    			w= new RowList(netList.get(i).SSID, channel(netList.get(i).frequency),
		    					netList.get(i).level,RowList.OPEN,netList.get(i).BSSID,netList.get(i).capabilities,
		    					getString(R.string.disconnected_info_open),false);
		    			rowList.add(w);
		    			w.setLevelChoose(level_choose);
	    				openNetwork=true;
		    		}else{
		    			if ( onlyAp.isChecked() ) { 
		    				continue; 
		    			}else {
		        			w= new RowList(netList.get(i).SSID, channel(netList.get(i).frequency),
		        					netList.get(i).level,RowList.CLOSE,netList.get(i).BSSID,netList.get(i).capabilities,
		        					String.format(getString(R.string.disconnected_info_encrypted),netList.get(i).capabilities),false);	
		        					w.setLevelChoose(level_choose);
		        					rowList.add(w);
		    			}
		    		}
			    }
			    // Lista wyswietlana gdy jest pusta!
			    if((size==0)||(onlyAp.isChecked() && !(openNetwork))){
			    	w= new RowList(getString(R.string.scan_no_result),0,10000,RowList.WifiON,"ON",null,"",false);
			    	rowList.add(w);
			    }
			    update();
    	}else{
			// In known-networks mode the list is rebuilt as a new KnownNetworks only on connected,
			// obtaining-address or disconnected, so its connection marks stay current.
			if((state!=null) &&
					(state.equals(DetailedState.CONNECTED) ||
							state.equals(DetailedState.OBTAINING_IPADDR) ||
							state.equals(DetailedState.DISCONNECTED))
							){
						knownList=null;	
						// Make known list
    			    	knownList=new KnownNetworks(this,mainMangerWifi,rowList); 
			}
    	}
    }
    private String translateIPaddress(int ip){
    	
    	String translate="";
		String out="";
		StringBuffer stringBuff=null;
		out=Integer.toHexString(ip);
		// Translate IP address aabbccdd to aa.bb.cc.dd
		if(out.length()==7)out="0"+out;
		if(out.length()==8){
			stringBuff=new StringBuffer();		
			// Integer.decode reads a "#" prefix as hexadecimal.
			stringBuff.append("#");
			stringBuff.append(out.charAt(6));
			stringBuff.append(out.charAt(7));
			translate=Integer.decode(stringBuff.toString()).toString();
			stringBuff=new StringBuffer();
			stringBuff.append("#");
			stringBuff.append(out.charAt(4));
			stringBuff.append(out.charAt(5));
			translate=translate+"."+Integer.decode(stringBuff.toString()).toString();
			stringBuff = new StringBuffer();
			stringBuff.append("#");
			stringBuff.append(out.charAt(2));
			stringBuff.append(out.charAt(3));
			translate=translate+"."+Integer.decode(stringBuff.toString()).toString();
			stringBuff = new StringBuffer();
			stringBuff.append("#");
			stringBuff.append(out.charAt(0));
			stringBuff.append(out.charAt(1));
			translate=translate+"."+Integer.decode(stringBuff.toString()).toString();
		}else{
			translate="error";
		}
    	return translate;
    }
    /**
     * Shows a short custom toast with the Wi-Fi icon at the bottom and returns the text it was
     * given.
     */
    public String niceToast(String n){
    	
    	LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,
		                               (ViewGroup) findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.wifion);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(n);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
		return n;
    }
    /**
     * Offers five intervals; each countdown runs one second longer than its label, for example
     * 6000 ms for 5 seconds. counter_base keeps the length so each expiry restarts the same
     * interval.
     */
    public void AutoScan(){
    	
    	CharSequence[] wybor=
    		{
    			String.format(getString(R.string.auto_scan_sec),5),
    			String.format(getString(R.string.auto_scan_sec),10),
    			String.format(getString(R.string.auto_scan_sec),20),
    			String.format(getString(R.string.auto_scan_sec),30),
    			String.format(getString(R.string.auto_scan_sec),60)
    		};
		AlertDialog.Builder chsc=new AlertDialog.Builder(this);
        chsc.setTitle(getString(R.string.auto_scan_every));
        chsc.setItems(wybor, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	// A running countdown is cancelled before it is replaced, so only one ever drives
            	// scans.
            	if(counter!=null)counter.cancel();
            	if(item==0){
            		counter=new MyCount(6000,100);
            		counter_base=6000;
            	}else if(item==1){
            		counter=new MyCount(11000,100);
            		counter_base=11000;
            	}else if(item==2){
            		counter=new MyCount(21000,100);
            		counter_base=21000;
            	}else if(item==3){
            		counter=new MyCount(31000,100);
            		counter_base=31000;
            	}else if(item==4){
            		counter=new MyCount(61000,100);
            		counter_base=61000;
            	}
            	counter.start();
            	niceToast(getString(R.string.auto_scan_mode_on));
            	dialog.dismiss();
            }
        });
        chsc.show();
    }
    /**
     * Writes each character as one byte, which the byte-by-byte reader in onCreate turns back into
     * the same string for the digit values used here. MODE_PRIVATE replaces the previous file.
     */
    private void saveLevelChoose(String option){
    	try{
    		FileOutputStream plik=openFileOutput("options", MODE_PRIVATE);
    		int dlugosc=option.length();
    		for(int znak=0;znak<dlugosc;znak++)plik.write(option.charAt(znak));
    		plik.flush();
    		plik.close();
    		Log.d(getString(R.string.app_name), "New option file created");
    	}catch(FileNotFoundException e){
    		Log.e(getString(R.string.app_name), "Cannot create option file");
    	}catch(IOException e){
    		Log.e(getString(R.string.app_name), "Save file error");
    	}
    }
    // listing key Down to press keybutton BACK
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	// Back always reports the key as handled; a dialog offers to leave with Wi-Fi on, turn
    	// Wi-Fi off and leave, or stay.
    	boolean power=true;
    	if(keyCode== KeyEvent.KEYCODE_BACK){

    		// Enabled, enabling or unknown state asks first; disabled or disabling leaves at once.
    		if(((mainMangerWifi.getWifiState() != WifiManager.WIFI_STATE_DISABLED) && 
    		    (mainMangerWifi.getWifiState() != WifiManager.WIFI_STATE_DISABLING) )){

    			AlertDialog.Builder ad=new AlertDialog.Builder(this);
    			ad.setTitle(getString(R.string.app_name));
    			ad.setIcon(R.drawable.wifion);
    			ad.setMessage(getString(R.string.exit_question));
    			ad.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int which) {
    					Log.d(getString(R.string.app_name),"WiFi ON remain, Bye Bye");
    					finish();
    				}
    			});
    			ad.setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int which) {
    					GorneInfo(6,"");
    					Log.d(getString(R.string.app_name),"WiFi switched OFF, Bye Bye");
    					// Shows the Wi-Fi off notification, then turns the radio off before
    					// finishing.
    					mainMangerWifi.setWifiEnabled(false);
    					finish();
    				}
    			});
    			ad.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog,int which) {
    				}
    			});
    			ad.show();
    		}else{
    			// WIFI_STATE_DISABLED OR WIFI_STATE_DISABLING
        		Log.d(getString(R.string.app_name),"Bye Bye");
    			finish();
    		}
    	}else{return super.onKeyDown(keyCode,event);}
    	return(power);
    }
    /**
     * Shows the what's-new dialog on first run and whenever the stored version is lower than this
     * one. The version without dots is compared as a number, for example "1.2.3" becomes 123.
     */
    public void infoNowaWersja(){
    	//Info o nowej wersji
		final SharedPreferences start_programu=PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor_nowej_wersji=start_programu.edit();
		final String wersjaBezKropek=version.replace(".","");
		final float biezaca_wersja=Float.valueOf(wersjaBezKropek);
		final String znacznik_startu=start_programu.getString("start","0");
		final float zapisana_wersja=start_programu.getFloat("version", biezaca_wersja);
		// A "start" of "0" (or none) means first run: the dialog is shown only once per process,
		// because startInfo is static, and the current version is stored.
		if(znacznik_startu.equals("0")) {
			if(startInfo){ 
				dialogCoNowego();
				editor_nowej_wersji.remove("start");
				editor_nowej_wersji.putString("start", "1");
				editor_nowej_wersji.commit();
			}
			editor_nowej_wersji.remove("version");
			editor_nowej_wersji.putFloat("version", biezaca_wersja);
			editor_nowej_wersji.commit();
			startInfo=false;
		}

		// An upgrade stores the new number first, so the dialog appears once per new version.
		if( biezaca_wersja >  zapisana_wersja ) {
			editor_nowej_wersji.remove("version");
			editor_nowej_wersji.putFloat("version", biezaca_wersja);
			editor_nowej_wersji.commit();
			dialogCoNowego();
		}

    }
    /**
     * Shows the text of the asset "newVersion" in a dialog titled with the current version.
     */
    public void dialogCoNowego() throws NullPointerException{
    	AssetManager assetManager = getAssets();

        InputStream inputStream = null;
        try{
        	inputStream = assetManager.open("newVersion");
        }catch (Exception e){
        }
        String informacja = readTextFile(inputStream);
        
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
    	alertbox.setTitle("WiFinder what's new in version : "+version);
    	alertbox.setIcon(R.drawable.icon);
    	alertbox.setMessage(informacja);
        alertbox.setNeutralButton("Ok", null);
    	alertbox.show();
    }
    /**
     * Copies the stream in 1024-byte chunks and decodes it with the platform default charset; on a
     * read error it returns whatever was read so far.
     */
    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }
        return outputStream.toString();
    }
// ------------------------------------------------------ Receiver ---------------------------------------------------------//
    
    class WifiBroadcast extends BroadcastReceiver {
	    /**
	     * One class serves both registrations, branching on the action: scan results, network
	     * state, supplicant errors and Wi-Fi on/off state.
	     */
	    public void onReceive(Context c,Intent intent){

	    	if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
		    	try{
		    		// The scan receiver is one-shot: each newScan registers it again.
		    		unregisterReceiver(receiverScanResult);
		    	}catch(IllegalArgumentException e){
		    		Log.w(getString(R.string.app_name),"receiverScanResult not registered");
		    	}
	    		netList=mainMangerWifi.getScanResults();
	    		// A null result list is replaced by an empty one, so listScanResult can take its
	    		// size.
	    		if(netList==null)netList=new ArrayList<ScanResult>();

	    		Log.i(getString(R.string.app_name),"Scan completed");
				listScanResult(null);
				
	    	}else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
	    		
	    		NetworkInfo netInfo=(NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
	    		if(netInfo.getTypeName().equals("WIFI")){
	    			boolean disconnectFirst=false;
	    			// Each network state updates the title or notification and redraws the list
	    			// with that state, so the status row follows the connection.
	    			if(netInfo.getDetailedState().equals(DetailedState.OBTAINING_IPADDR)){
				    	WifiInfo info = mainMangerWifi.getConnectionInfo();
				    	GorneInfo(2,info.getSSID());
				    	listScanResult(DetailedState.OBTAINING_IPADDR);
				    	tmpSSID="";
	    				Log.i(getString(R.string.app_name),"Network obtaining ip address for "+info.getSSID());
	    			}else if(netInfo.getDetailedState().equals(DetailedState.CONNECTED)){
	    				WifiInfo info=mainMangerWifi.getConnectionInfo();
	    				title_lewy.setText(String.format(getString(R.string.title_connected),info.getSSID()));
	    				GorneInfo(1,info.getSSID());
		    			listScanResult(DetailedState.CONNECTED);
		    			tmpSSID="";
	    				Log.i(getString(R.string.app_name),"Network connected to "+info.getSSID());
	    				// Once connected, nothing is pending; all configured networks are enabled
	    				// again after being disabled for the connect, without disabling others.
	    				connectNetworkId=-1;
	    				wifiConfList=mainMangerWifi.getConfiguredNetworks();
	    		    	for(WifiConfiguration wifiEntry:wifiConfList) {
	    		    		mainMangerWifi.enableNetwork(wifiEntry.networkId,false);
	    		    	}
	    			}else if(netInfo.getDetailedState().equals(DetailedState.FAILED)){
		    			listScanResult(DetailedState.FAILED);
	    				Log.i(getString(R.string.app_name),"Network connection failed");
		    		}else if(netInfo.getDetailedState().equals(DetailedState.DISCONNECTED)){
	    				title_lewy.setText(getString(R.string.title_disconnected));
	    				listScanResult(DetailedState.DISCONNECTED);
	    				Log.i(getString(R.string.app_name),"Network disconnected");
	    				// A queued network from the connect dialog is enabled only after the old
	    				// connection has dropped, and shows as connecting to tmpSSID with a raised
	    				// attempt count.
	    				if(connectNetworkId!=-1){
		    				disconnectFirst=true;
	    					networkPick=tmpSSID;
	    					listScanResult(DetailedState.CONNECTING);
	    					mainMangerWifi.enableNetwork(connectNetworkId,false);
	    				}
	    			}else if(netInfo.getDetailedState().equals(DetailedState.IDLE)){
	    				networkPick=null;
	    				listScanResult(DetailedState.DISCONNECTED);
	    				Log.w(getString(R.string.app_name),"Network idle");
		    		}else if(netInfo.getDetailedState().equals(DetailedState.SCANNING)){
	    				Log.i(getString(R.string.app_name),"Network scan");
		    		}else if(netInfo.getDetailedState().equals(DetailedState.SUSPENDED)){
	    				Log.w(getString(R.string.app_name),"Network suspended");
		    		}
	    			// Unless a queued connect just started, the picked network and attempt count
	    			// are reset after the redraw.
	    			if(!disconnectFirst){
	    				networkPick=null;
	    			    attempt=1;
	    			}else{
	    				attempt++;
	    			}
	    			// Stored after the redraws so later calls without a state reuse it.
	    			prevState=netInfo.getDetailedState();
	    		}
    		}else if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)){
    			// On an authentication error every configured network is disabled, the pending
    			// network is removed and saved, and the dialog reopens with the wrong-password notice
    			// for the row of the network being connected (tmpSSID).
    			if(intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)==WifiManager.ERROR_AUTHENTICATING){			
	        		wifiConfList=mainMangerWifi.getConfiguredNetworks();
	    			for(WifiConfiguration wifiEntry:wifiConfList){
	    		    	mainMangerWifi.disableNetwork(wifiEntry.networkId);
	    		    }
	    			try{
	    				mainMangerWifi.removeNetwork(connectNetworkId);
	    			}catch(NullPointerException e){}
	    			mainMangerWifi.saveConfiguration();
	    			connectNetworkId=-1;
	    			for(RowList row:rowList){
	    				if(row.getSSid().equals(tmpSSID)){showDialogNetwork(row,true,0);break;}
	    			}
	    			Log.w(getString(R.string.app_name),"Authentication failed");
    			}
	    	}else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
	    		
	    		int previousState=intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
	    		int wifiState=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
	    		// Cleared on every Wi-Fi state change and set again only for enabling and enabled,
	    		// so the scan menu group follows the radio.
	    		new_scan_menu=false;
	    		switch(wifiState){
	    		case (WifiManager.WIFI_STATE_ENABLING):
					// The enabling placeholder replaces the list only when coming from disabled.
					if(previousState==(WifiManager.WIFI_STATE_DISABLED)){
			    		rowList.clear();
		        		w=new RowList(getString(R.string.wifi_enabling),0,10000,
		        				RowList.WifiON,"ON",null,getString(R.string.wifi_enabling_msg),false);
		        		rowList.add(w);
			        	update();
	    			}
					new_scan_menu=true;
	    			Log.i(getString(R.string.app_name),"Enabling WiFI");
	    			break;
	    		case (WifiManager.WIFI_STATE_ENABLED):
	            	BnewScan.setEnabled(true);
	            	onlyAp.setEnabled(true);
	    			if(previousState==(WifiManager.WIFI_STATE_ENABLING)){
	    				// Right after enabling, with no retained results, an "ON" placeholder is
	    				// shown; a rotated instance with results redraws them instead.
	    				if(!changeOrientation && netList.isEmpty()){
				    		rowList.clear();
			    			w=new RowList(getString(R.string.wifi_enabled),0,10000,
			    					RowList.WifiON,"ON",null,getString(R.string.wifi_enabled_msg),false);
			    			rowList.add(w);
				        	update();
	    				}else{
	    					listScanResult(null);
	    				}
	    			}
	    			new_scan_menu=true;
	    			Log.i(getString(R.string.app_name),"WiFI Enabled");
	    			break;
	    		case (WifiManager.WIFI_STATE_DISABLING):
					// If disabling then menu off
	    			BnewScan.setEnabled(false);
	            	onlyAp.setEnabled(false);
	    			Log.i(getString(R.string.app_name),"Disabling WiFI");
	    			break;
	    		case (WifiManager.WIFI_STATE_DISABLED):
	    			title_lewy.setText(getString(R.string.title_disconnected));
	    			Log.i(getString(R.string.app_name),"WiFI Disabled");
	    			break;
	    		case (WifiManager.WIFI_STATE_UNKNOWN):
	    			Log.w(getString(R.string.app_name),"WiFI Unknown state");
	    			break;
	    		}
	    		// The sticky state broadcast delivered after a rotation is the last event that
	    		// needs to know about it.
	    		if(changeOrientation)changeOrientation=false; 
	    	}
    	}
    }
}
