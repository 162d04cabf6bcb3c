/*
 * Hosts the camera browser. onCreate builds a CameraBrowserViewController, lets it configure the
 * window and shows its root view, and the lifecycle callbacks then drive that controller's
 * snapshot timer. onStart restarts the timer only when camactive is already set and sets it
 * afterwards; onStop stops the timer and saves the display mode; onDestroy resets camera states
 * before calling super.
 */
package com.caldeto.rcmobile.camera.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.caldeto.rcmobile.view.base.CaldeToActivity;

/**
 * Act as Entry point to all the camera browsing activities
 *
 * Cameras can be displayed organized as One, Four and Six Camera View
 */
public class CameraBrowserActivity extends CaldeToActivity {
	/**
	 * Handles an uncaught exception only by requesting garbage collection; it neither logs nor
	 * rethrows.
	 */
	class diehandle implements Thread.UncaughtExceptionHandler{
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			System.gc();
		}

	}
	
	private CameraBrowserViewController cameraBrowserViewController;
	

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		cameraBrowserViewController.configureWindowDisplaySettings(this);
		
		setContentView(cameraBrowserViewController.getRootView());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfigure) {
		super.onConfigurationChanged(newConfigure);
	}

	
	private void initViews() {
		cameraBrowserViewController = new CameraBrowserViewController(this);
	}

	/**
	 * Results from started activities are ignored, and the superclass handler is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

    @Override
    protected void onStart() {
        super.onStart();
        if(cameraBrowserViewController.camactive){
            cameraBrowserViewController.startSnapshotLoadingTimer();
        }
        cameraBrowserViewController.camactive = true;
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		cameraBrowserViewController.stopSnapshotLoadingTimer();
		cameraBrowserViewController.saveDisplayMode();
	}
	
	@Override
	protected void onDestroy(){
		cameraBrowserViewController.resetAllCameraStates();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		cameraBrowserViewController.startLocationActivity();
	}
	
}
