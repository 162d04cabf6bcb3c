/*
 * Hosts the camera player screen: onCreate builds a CameraPlayerViewController, lets it configure
 * the window, then shows its root view. Back presses and destruction are handed to the controller.
 * An inner uncaught-exception handler requests a collection and then follows the same back path.
 */
package com.caldeto.rcmobile.camera.view;

import android.content.res.Configuration;
import android.os.Bundle;

import com.caldeto.rcmobile.view.base.CaldeToActivity;

/**
 * Activity for the Camera Player.
 */
public class CameraPlayerActivity extends CaldeToActivity {

    private CameraPlayerViewController cameraPlayerViewController;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // Window settings are applied before setContentView.
        cameraPlayerViewController.configureWindowDisplaySettings(this);

        setContentView(cameraPlayerViewController.getRootView());
    }
    class diehandle implements Thread.UncaughtExceptionHandler{
    	public void uncaughtException(Thread thread, Throwable ex) {
    	      // do cleanup
    		System.gc();
    		// Runs on the thread that failed and reaches the controller's close logic through the
    		// overridden onBackPressed.
    		onBackPressed();
    	}
    }
    private void initViews() {
        cameraPlayerViewController = new CameraPlayerViewController(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is notified after the superclass teardown.
        cameraPlayerViewController.onActivityDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour; super is not called, so finishing is left to the
        // controller.
        cameraPlayerViewController.doOnCloseButton();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfigure) {
        super.onConfigurationChanged(newConfigure);
    }
}
