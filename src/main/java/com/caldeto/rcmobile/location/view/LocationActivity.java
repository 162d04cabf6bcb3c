/*
 * Activity for the location list screen; all view building and behaviour are delegated to a
 * LocationViewController created in onCreate.
 */
package com.caldeto.rcmobile.location.view;

import android.os.Bundle;

import com.caldeto.rcmobile.view.base.CaldeToActivity;

public class LocationActivity extends CaldeToActivity
{	
	private LocationViewController locationViewController;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        // Window settings are applied before setContentView, and the root view is attached last.
        locationViewController.configureWindowDisplaySettings(this);
        setContentView(locationViewController.getRootView());
    }

	private void initViews()
    {
    	// Building the controller also starts location retrieval.
    	locationViewController = new LocationViewController(this);
    }

    class diehandle implements Thread.UncaughtExceptionHandler	
	{		
		@Override
		public void uncaughtException(Thread thread, Throwable ex) 
		{
		}
	}
}
