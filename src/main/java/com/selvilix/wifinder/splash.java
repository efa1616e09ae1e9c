package com.selvilix.wifinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class splash extends Activity {
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 3 sekundy

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.splash);
         
        if (getLastNonConfigurationInstance() == null) { //eliminacja powtarzania splash przy zmianie orientacji ekranu
	        new Handler().postDelayed(new Runnable(){
	        	
	            public void run(){ 
		                Intent nowyIntent = new Intent(splash.this, scan.class);
		                splash.this.startActivity(nowyIntent); //przejsci do nastepnego okna (activity)
		                splash.this.finish(); //zaby tego splash uzytkownik nie widzial jak wraca do aplikacji
	            }
	        }, SPLASH_DISPLAY_LENGHT);
        }
    }

    @Override
	public Object onRetainNonConfigurationInstance() {//eliminacja powtarzania splash przy zmianie orientacji ekranu
        return new Object();
    }
}
