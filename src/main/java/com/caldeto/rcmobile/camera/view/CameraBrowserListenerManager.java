/*
 * Creates every listener the camera browser views use, once, in the constructor; each forwards to
 * the shared CameraBrowserViewController, and getters hand them out. The three display-mode
 * buttons use touch listeners that switch mode on ACTION_DOWN. The camera-cell click passes the
 * tapped cell to the controller. When the fade-out animation ends, its listener rebuilds the
 * layout and fades the scroll view back in. The init calls are independent of each other, but all
 * must run before any getter is used, because the getters return the fields as they stand.
 */
package com.caldeto.rcmobile.camera.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class CameraBrowserListenerManager {

	
	private CameraBrowserViewController cameraBrowserViewController;
	
	private OnClickListener locationsButtonClickListener;
	private OnClickListener	historicalButtonClickListener;
	private OnTouchListener oneCameraButtonTouchListener;
	private OnTouchListener fourCamerasButtonTouchListener;
	private OnTouchListener sixCamerasButtonTouchListener;
	private OnClickListener cameraCellClickListener;
	
	
	private AnimationListener cameraBrowserFadeOutAnimationListener;


	public CameraBrowserListenerManager(CameraBrowserViewController cameraBrowserViewController) {
		this.cameraBrowserViewController = cameraBrowserViewController;
		initLocationsButtonClickListener();
		initHistoricalButtonClickListener();
		initOneCameraButtonClickListener();
		initFourCamerasButtonClickListener();
		initSixCamerasButtonClickListener();
		initCameraCellClickListener();
		initCameraBrowserFadeOutAnimationListener();
		
	}

	private void initCameraBrowserFadeOutAnimationListener() {
		// Copied to a final local so the anonymous listener can capture the controller reference;
		// the same pattern repeats in each init method.
		final CameraBrowserViewController viewController = cameraBrowserViewController;
		cameraBrowserFadeOutAnimationListener = new AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Order matters: the layout is updated while the browser is faded out, and only
				// then is it shown again with the fade-in.
				viewController.updateCameraBrowserLayout();
				viewController.showScrollViewWithFadeInAnimation();
			}
		};
	}
	
	private void initLocationsButtonClickListener() {
		final CameraBrowserViewController viewController = cameraBrowserViewController;
		locationsButtonClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				viewController.startLocationActivity();
			}
		};
	}
	
	private void initHistoricalButtonClickListener() {
		final CameraBrowserViewController viewController = cameraBrowserViewController;
		historicalButtonClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				viewController.startHistoricalActivity();
			}
		};
	}
	
	/**
	 * Although named as click listeners, these three init methods build touch listeners that
	 * differ only in the display mode they pass.
	 */
	private void initOneCameraButtonClickListener() {
		final CameraBrowserViewController viewController = cameraBrowserViewController;
		oneCameraButtonTouchListener = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting on ACTION_DOWN switches the mode as soon as the finger lands. Returning
				// true for every event consumes the whole gesture, so no click listener on the
				// button fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					viewController.updateDisplayMode(CameraBrowserDisplayMode.ONE_CAMERA_MODE);
				}
				return true;
			}
		};
	}
	
	private void initFourCamerasButtonClickListener() {
		final CameraBrowserViewController viewController = cameraBrowserViewController;
		fourCamerasButtonTouchListener = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					viewController.updateDisplayMode(CameraBrowserDisplayMode.FOUR_CAMERAS_MODE);
				}
				return true;
			}
		};
	}
	
	private void initSixCamerasButtonClickListener() {
		final CameraBrowserViewController viewController = cameraBrowserViewController;
		sixCamerasButtonTouchListener = new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					viewController.updateDisplayMode(CameraBrowserDisplayMode.SIX_CAMERAS_MODE);
				}
				return true;
			}
		};
	}
	
	private void initCameraCellClickListener() {
		final CameraBrowserViewController viewController = cameraBrowserViewController;
		cameraCellClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The cast assumes this listener is attached only to ViewGroup cells; on any other
				// view it throws ClassCastException.
				ViewGroup cameraCell = (ViewGroup) v;
				viewController.doOnCameraCellClick(cameraCell);
			}
		};
	}

	public OnClickListener getLocationsButtonClickListener() {
		return locationsButtonClickListener;
	}

	public OnClickListener historicalButtonClickListener() {
		return historicalButtonClickListener;
	}

	public OnTouchListener getOneCameraButtonClickListener() {
		return oneCameraButtonTouchListener;
	}

	public OnTouchListener getFourCamerasButtonClickListener() {
		return fourCamerasButtonTouchListener;
	}

	public OnTouchListener getSixCamerasButtonClickListener() {
		return sixCamerasButtonTouchListener;
	}

	public OnClickListener getCameraCellClickListener() {
		return cameraCellClickListener;
	}

	public AnimationListener getCameraBrowserFadeOutAnimationListener() {
		return cameraBrowserFadeOutAnimationListener;
	}
	
}
