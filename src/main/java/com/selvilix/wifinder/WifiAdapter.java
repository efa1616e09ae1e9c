/*
 * Adapts a list of RowList objects to a ListView, inflating the given row layout and filling its
 * views from one row. The list is held by reference and read on every call, so changes made to
 * that same list show up in the next getCount or getView.
 */
package com.selvilix.wifinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class WifiAdapter extends BaseAdapter {
	
	private Context context;
	private int rowResID;
	private List<RowList> rowList;

	public WifiAdapter(Context context, int layoutId, List<RowList> listRows) {
		this.context = context;
		this.rowResID = layoutId;
		this.rowList = listRows;
	}
	
	public int getCount() {
		return rowList.size();
	}
	
	public Object getItem(int position) {
		return rowList.get(position);
	}
	public long getItemId(int position) {
		// Item ids are list positions, so a row's id changes when an earlier row is removed.
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RowList row = rowList.get(position);
		
	    // A new view is inflated on every call rather than filling convertView.
	    LayoutInflater inflate = LayoutInflater.from(context);
	    // zapompadowac row z pliku XML
	    View v = inflate.inflate(rowResID, parent, false);
	    
	    // teraz wystarczy wlozyc odpowiednie dane do row
	    TextView ssidControl = (TextView)v.findViewById(R.id.ssid);
	    // If the layout lacks the ssid view, that step is skipped; the same applies to the
	    // channel, status icon and status text views below.
	    if (ssidControl != null) ssidControl.setText(row.getSSid());
	    
	    TextView chanelControl = (TextView)v.findViewById(R.id.chanel);
	    if (chanelControl != null) chanelControl.setText(Integer.toString(row.getChanel()));
	    
	    ImageView levelControl = (ImageView)v.findViewById(R.id.level);
	    TextView levelTextControl = (TextView)v.findViewById(R.id.text_level);
	    
	    // Graph mode shows the drawable and hides the text; percent and dBm modes do the reverse
	    // and set the text.
	    if(row.getLevelChoose() == RowList.LEVEL_GRAPH){
	    	levelTextControl.setVisibility(View.GONE);
	    	levelControl.setVisibility(View.VISIBLE);
	    	if(levelControl != null)levelControl.setImageResource(row.getLevelGraph());	    	
	    }else{
	    	levelTextControl.setVisibility(View.VISIBLE);
	    	levelControl.setVisibility(View.GONE);
	    	if(row.getLevelChoose() == RowList.LEVEL_PERCENT)
	    		levelTextControl.setText(row.getLevelPercent());
	    	else if(row.getLevelChoose() == RowList.LEVEL_DBM)
	    		levelTextControl.setText(row.getLeveldBm());
	    }
	    
	    ImageView statusControl = (ImageView)v.findViewById(R.id.IconStatus);
	    if (statusControl != null) statusControl.setImageResource(row.getStatusResource());
	    
	    if (row.getAnimationRun() == true) {
	    	// For rows created with animation_run true, spins the status icon a full turn each
	    	// second, forever, around a point 12,12 pixels from its top-left corner.
	    	Animation rotate = new RotateAnimation(0, 360, 12,12);
	    	rotate.setRepeatCount(Animation.INFINITE);
	    	rotate.setDuration(1000);
	    	statusControl.startAnimation(rotate);
	    }
	    
	    TextView statusWificontrol = (TextView)v.findViewById(R.id.statusWifi);
	    if (statusWificontrol != null) statusWificontrol.setText(row.getStatusWifi());
		
		return v;		
	}

}
