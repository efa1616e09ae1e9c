package com.selvilix.wifinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class splash extends Activity {
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 3 sekundy
	private splash[] widoczny = {this}; // instancja na ekranie, po zmianie orientacji nowa

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.splash);
         
        if (getLastNonConfigurationInstance() == null) { //eliminacja powtarzania splash przy zmianie orientacji ekranu
	        new Handler().postDelayed(new Runnable(){
	        	
	            public void run(){ 
		                if (widoczny[0].isFinishing()) return; // uzytkownik wyszedl przyciskiem wstecz
		                Intent nowyIntent = new Intent(widoczny[0], scan.class);
		                widoczny[0].startActivity(nowyIntent); //przejsci do nastepnego okna (activity)
		                widoczny[0].finish(); //zaby tego splash uzytkownik nie widzial jak wraca do aplikacji
	            }
	        }, SPLASH_DISPLAY_LENGHT);
        } else {
        	widoczny = (splash[]) getLastNonConfigurationInstance();
        	widoczny[0] = this;
        }
    }

    @Override
	public Object onRetainNonConfigurationInstance() {//eliminacja powtarzania splash przy zmianie orientacji ekranu
        return widoczny;
    }
}
