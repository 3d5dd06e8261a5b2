/*
 * Runs the main menu screen: a gyroscope-driven parallax background, a HUD, and an age gate that
 * opens 2.5 seconds after creation if no birthday is stored. onCreate picks an image set from the
 * screen height and builds the layers. onPause swaps the layers for a still snapshot set as the
 * frame background, and onResume rebuilds them. The connectivity receiver is registered in
 * onResume and unregistered in onPause, so those two calls stay paired. The application's
 * DataManager carries a first-launch flag that drives the HUD welcome view; onStop clears it and
 * onDestroy serializes the whole object to save.bin.
 */
package com.nortetix.lifehub;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.nortetix.lifehub.data.DataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class MainMenuActivity2 extends BarbieBaseActivity
{
	private FrameLayout frameLayout;
	private FrameLayout splashLayout;
	private ParallaxView paralax;
	private HUDElementsView hud;
	private Bitmap bgBitmap = null;
	private BitmapDrawable bgDrawable = null;
	// Runs the delayed age gate; onDestroy drops what it still holds.
	private Handler handler;
	
	// Chosen from the screen height: 2 above 960, 1 above 600, otherwise 3
	private int imagesVersion = 1;
	
	public static final int AGE_GATE = 48;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		needsSoundOnStart = false;
		
		setContentView(R.layout.activity_main_menu);
		
		frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
		splashLayout = (FrameLayout) findViewById(R.id.splashLayout);
		hud = (HUDElementsView) findViewById(R.id.hud);
		
		setBackgroundMusic(R.raw.amb_mansion);
		
		int screenH = getResources().getDisplayMetrics().heightPixels;
		int screenW = getResources().getDisplayMetrics().widthPixels;
		
		Log.d("Demo", "Screen height: " + screenH);
		Log.d("Demo", "Screen width: " + screenW);
		
		// Height is in pixels: 1080 gives set 2 (two large layers), 800 gives set 1, and 480 gives
		// set 3 (small images).
		if(screenH > 960)
		{
			imagesVersion = 2;
		}
		else if(screenH > 600)
		{
			imagesVersion = 1;
		}
		else
		{
			imagesVersion = 3;
		}
		
		// initParallax reads imagesVersion, so it must run after the height check above.
		paralax = new ParallaxView(this);
		initParallax();
		
		paralax.setGyroscopeControl(true);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.addView(paralax, params);
		
		handler = new Handler();
		// The delay is 2500 ms; onDestroy cancels it so the age gate cannot open after the
		// activity is gone.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showAgeGate();
			}
		}, 2500);
		
	}
	
	@Override
	protected void onDestroy()
	{
		Log.d("Parallax", "onDestroy");
		// A null token removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
		if(paralax != null)
		{
			paralax.clearLayers();
			paralax.setGyroscopeControl(false);
		}
		
		// The background is detached before the bitmap behind it is recycled, so the frame never
		// draws a recycled bitmap.
		frameLayout.setBackgroundResource(0);
		
		if(bgBitmap != null)
		{
			bgBitmap.recycle();
			bgBitmap = null;
		}
		
		DataManager data = ((BarbieLifeHubApplication)getApplicationContext()).dataManager();
		
        FileOutputStream out = null;
        try
        {
            // DataManager is written with Java serialization into the app's files directory. Any
            // exception is logged and swallowed, so a failed save does not stop destruction. The
            // finally block closes the file stream even if the ObjectOutputStream could not be
            // built or closed.
            out = new FileOutputStream(new File(getFilesDir() + "/save.bin"));
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(data);
            oos.flush();
            oos.close();
            Log.d("BarbieLifeHubApplication", "DataManager saved to: " + getFilesDir() + "/save.bin");
        }
         
        catch(Exception ex)
        {
            Log.e("BarbieLifeHubApplication", "Error:" + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch(Exception ex)
            {
            }
        }
		
		super.onDestroy();
	}
	

	@Override
	public void onResume()
	{
		keepBackgroundMusic = false;
		
		super.onResume();
		
		if(paralax != null)
		{
			// onPause clears all layers, so a count below 1 means the screen is returning from a
			// pause; the same image set is rebuilt.
			if(paralax.getLayersCount() < 1)
			{
				initParallax();
			}
			
			if(!paralax.isGyroscopeControl())
			{
				paralax.setGyroscopeControl(true);
			}
		}
		Log.d("Parallax", "onResume");
		
		DataManager dm = ((BarbieLifeHubApplication)getApplicationContext()).dataManager();
		
		if(hud != null)
		{
			hud.update();
			
			// The welcome view shows only while the first-launch flag is set. onStop clears the
			// flag, so it is hidden on every start or resume after the first stop.
			if(dm.isFirstLaunch())
			{
				hud.showWelcomeView();
			}
			else
			{
				hud.hideWelcomeView();
			}
		}
		
		// Registered on every resume; onPause unregisters it, and unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		registerReceiver(wifiBroadcastRcvr, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		DataManager dm = ((BarbieLifeHubApplication)getApplicationContext()).dataManager();
		
		if(hud != null)
		{
			hud.update();
			
			if(dm.isFirstLaunch())
			{
				hud.showWelcomeView();
			}
			else
			{
				hud.hideWelcomeView();
			}
		}
	}
	
	@Override
    public void onStop()
	{
		DataManager dm = ((BarbieLifeHubApplication)getApplicationContext()).dataManager();
		
		if(dm.isFirstLaunch())
		{
			dm.setFirstLaunch(false);
		}
		
		super.onStop();
	}
	
	
	@Override
	public void onPause()
	{
		Log.d("Parallax", "onPause");
		
		super.onPause();
		
		unregisterReceiver(wifiBroadcastRcvr);
		
		if(paralax != null)
		{
			// The old snapshot is detached and recycled first. The bitmap from getResultImage then
			// becomes the static background, so the screen still shows an image while the layers
			// are cleared and the gyroscope is off.
			frameLayout.setBackgroundResource(0);
			
			if(bgBitmap != null)
			{
				bgBitmap.recycle();
				bgBitmap = null;
			}
			
			bgBitmap = paralax.getResultImage();
			bgDrawable = new BitmapDrawable(getResources(), bgBitmap);
			
			frameLayout.setBackgroundDrawable(bgDrawable);
			paralax.clearLayers();
			paralax.setGyroscopeControl(false);
		}
	}
	
	public void initParallax()
	{
		// Set 2 adds two layers and sets 1 and 3 add four. In each set the characters layer is the
		// only one passed true.
		if(imagesVersion == 2)
		{
			paralax.addLayer(R.drawable.bg_middle_back, false);
			paralax.addLayer(R.drawable.bg_characters_front, true);
		}
		else if(imagesVersion == 1)
		{
			paralax.addLayer(R.drawable.bg_sky, false);
			paralax.addLayer(R.drawable.bg_middle, false);
			paralax.addLayer(R.drawable.bg_characters, true);
			paralax.addLayer(R.drawable.bg_front_resized, false);
		}
		else
		{
			paralax.addLayer(R.drawable.bg_sky_small, false);
			paralax.addLayer(R.drawable.bg_middle_small, false);
			paralax.addLayer(R.drawable.bg_characters_small, true);
			paralax.addLayer(R.drawable.bg_front_resized_small, false);
		}
	}
	
	private BroadcastReceiver wifiBroadcastRcvr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any connectivity change refreshes the HUD wifi state; the intent itself is not read.
			hud.updateWifi();
		}
	};
	
	public void gotoWhatsHotActivity()
	{
		// When offline, the splash is hidden and nothing opens. When online, WhatsNewActivity
		// opens only if the splash is still visible, and the splash is hidden 1500 ms after the
		// launch.
		if(!isOnline())
		{
			splashLayout.setVisibility(View.GONE);
			return;
		}
		
		if(splashLayout.getVisibility() == View.VISIBLE)
		{
			Intent intent = new Intent(this, WhatsNewActivity.class);
			
			startActivity(intent);
			
			Handler handler = new Handler();
			
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					splashLayout.setVisibility(View.GONE);
				}
			}, 1500);
		}
	}
	
	public void showAgeGate()
	{
		DataManager dm = ((BarbieLifeHubApplication)this.getApplicationContext()).dataManager();
				
		// The splash is hidden in both branches. The age gate opens only when no birthday is
		// stored, and its result returns under the AGE_GATE request code.
		if(dm.getBirthdayDate() != null)
		{
			splashLayout.setVisibility(View.GONE);
		}
		else
		{
			splashLayout.setVisibility(View.GONE);
			
			Intent intent = new Intent(this, AgeGateActivity.class);				
			startActivityForResult(intent, AGE_GATE);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        DataManager dm = ((BarbieLifeHubApplication)this.getApplicationContext()).dataManager();
        
        switch (requestCode)
        {
            case (AGE_GATE):
            {
                // Any result other than RESULT_OK closes the menu, including RESULT_CANCELED from
                // a back press. Other request codes are ignored.
                if (resultCode != Activity.RESULT_OK)
                {
                    // Don't allow them to keep using the app.
                    finish();
                }
                break;
            }
        }
    }
	
	public boolean isOnline()
	{
	    ConnectivityManager connMgr = (ConnectivityManager) 
	        getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    
	    // getActiveNetworkInfo returns null when no network is active, which counts as offline.
	    return (networkInfo != null && networkInfo.isConnected());
	    
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Every configuration change forces landscape again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
