/*
 * Drives a slide-in panel of camera special features: a light toggle, constant movement, move to
 * home, and four preset slots that either move the camera or save its position. Listeners built by
 * CameraPlayerListenerManager route button events into the public doOn, start and toggle methods,
 * which send requests through CameraManagerService for the camera currently playing. The service
 * answers through the listener interface, and those callbacks remove loading spinners, redraw the
 * light icon or show an error alert. setCameraManagerService must run before any request method,
 * because it sets the service field and registers this controller for the callbacks.
 */
package com.caldeto.rcmobile.camera.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.camera.service.CameraManagerService;
import com.caldeto.rcmobile.camera.service.ICameraManagerServiceSpecialFeaturesListener;
import com.caldeto.rcmobile.camera.service.SnapshotSequenceCameraPlayerService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.utils.AssertUtils;
import com.caldeto.rcmobile.view.base.ViewController;

public class CameraPlayerSpecialFeaturesViewController extends ViewController implements
		ICameraManagerServiceSpecialFeaturesListener {

	/**
	 * Selects what a preset slot click does; performPresetAction reads the current value.
	 */
	enum PresetAction {
		USE, // means "use preset" action
		SAVE; // means "save preset" action
	};

	/**
	 * Milliseconds, as TranslateAnimation.setDuration expects, shared by the slide-in and
	 * slide-out animations.
	 */
	private static final int SPECIAL_FEATURES_ANIMATION_DURATION = 600;
	
	/**
	 * the root layout
	 */
	private View rootLayoutView;

	/**
	 * list of special features elements
	 */
	private View specialFeaturesView;
	/**
	 * Slides the panel down by one parent height, used when hiding.
	 */
	private TranslateAnimation specialFeaturesTopDownAnimation;
	/**
	 * Slides the panel up from one parent height below into place, used when showing.
	 */
	private TranslateAnimation specialFeaturesBottomUpAnimation;
	private ImageButton lightButton;
	private ImageButton constantMovementButton;
	private ImageButton moveCameraToHomeButton;
	private Button usePresetButton;
	private Button savePresetButton;
	private ImageButton preset1Button;
	private ImageButton preset2Button;
	private ImageButton preset3Button;
	private ImageButton preset4Button;

	/**
	 * Null until setCameraManagerService is called, so every request method depends on that call
	 * having happened.
	 */
	private CameraManagerService cameraManagerService;
	private CameraPlayerListenerManager listenerManager;
	/**
	 * Starts as USE and is switched only by the use and save touch handlers.
	 */
	private PresetAction presetAction;
	private SnapshotSequenceCameraPlayerService cameraPlayerService;

	@Override
	public View getRootView() {
		return rootLayoutView;
	}

	/**
	 * The fields are assigned before initViews because it reads rootLayoutView and
	 * listenerManager.
	 */
	public CameraPlayerSpecialFeaturesViewController(Activity parent, View rootLayoutView, CameraPlayerListenerManager listenerManager) {
		super(parent);
		this.rootLayoutView = rootLayoutView;
		this.listenerManager = listenerManager;
		this.presetAction = PresetAction.USE; // by default is set to USE PRESET
		this.cameraPlayerService = ServiceFactory.getCameraPlayerService();
		
		initViews();
	}
	
	
	public void setCameraManagerService(CameraManagerService cameraManagerService) {
		this.cameraManagerService = cameraManagerService;
		
		// Registering here is what routes the response and error callbacks below to this
		// controller.
		cameraManagerService.addCameraManagerSpecialFeaturesListener(this);
	}

	private void initViews() {
		// The manager gets this controller before building its listeners, and the listener getters
		// used below return what initSpecialFeaturesListeners created, so this order must hold.
		listenerManager.setSpecialFeaturesViewController(this);
		listenerManager.initSpecialFeaturesListeners();

		/*
		 * get the special features layout and set the listeners properly
		 */
		specialFeaturesView = rootLayoutView.findViewById(R.id.specialFeaturesLayout);
		initLightButton();

		constantMovementButton = (ImageButton) rootLayoutView.findViewById(R.id.constantMovementButton);
		constantMovementButton.setOnClickListener(listenerManager.getConstantMovementClickListener());

		moveCameraToHomeButton = (ImageButton) rootLayoutView.findViewById(R.id.homeButton);
		moveCameraToHomeButton.setOnClickListener(listenerManager.getMoveToHomeButtonClickListener());

		// X stays fixed; Y starts one parent height down (1f RELATIVE_TO_PARENT) and ends at 0, so
		// the panel rises into view.
		specialFeaturesBottomUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
		specialFeaturesBottomUpAnimation.setDuration(SPECIAL_FEATURES_ANIMATION_DURATION);
		// Both animations share one listener from the manager, so it sees the end of both the show
		// and the hide.
		specialFeaturesBottomUpAnimation.setAnimationListener(listenerManager.getSpecialFeaturesAnimationListener());

		// The reverse of the bottom-up animation: Y goes from 0 to one parent height, moving the
		// panel off the bottom.
		specialFeaturesTopDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);
		specialFeaturesTopDownAnimation.setDuration(SPECIAL_FEATURES_ANIMATION_DURATION);
		specialFeaturesTopDownAnimation.setAnimationListener(listenerManager.getSpecialFeaturesAnimationListener());

		usePresetButton = (Button) rootLayoutView.findViewById(R.id.useButton);
		// The use and save buttons take touch listeners, not click listeners like the other
		// buttons.
		usePresetButton.setOnTouchListener(listenerManager.getUsePresetButtonTouchListener());

		savePresetButton = (Button) rootLayoutView.findViewById(R.id.setButton);
		savePresetButton.setOnTouchListener(listenerManager.getSavePresetButtonTouchListener());

		preset1Button = (ImageButton) rootLayoutView.findViewById(R.id.preset1Button);
		preset1Button.setOnClickListener(listenerManager.getPreset1ButtonClickListener());

		preset2Button = (ImageButton) rootLayoutView.findViewById(R.id.preset2Button);
		preset2Button.setOnClickListener(listenerManager.getPreset2ButtonClickListener());

		preset3Button = (ImageButton) rootLayoutView.findViewById(R.id.preset3Button);
		preset3Button.setOnClickListener(listenerManager.getPreset3ButtonClickListener());

		preset4Button = (ImageButton) rootLayoutView.findViewById(R.id.preset4Button);
		preset4Button.setOnClickListener(listenerManager.getPreset4ButtonClickListener());
	}
	
	private void initLightButton() {
		lightButton = (ImageButton) rootLayoutView.findViewById(R.id.lightButton);
		lightButton.setOnClickListener(listenerManager.getLightButtonClickListener());
	}
	
	/**
	 * Returns false when the layout was not found, instead of throwing.
	 */
	public boolean isShowingSpecialFeaturesView() {
		return specialFeaturesView != null && specialFeaturesView.getVisibility() == View.VISIBLE;
	}

	// ------------------------------------------------------------------------------------------
	// SPECIAL FEATURES METHODS --- START
	// ------------------------------------------------------------------------------------------

	public void showSpecialFeaturesView() {
		// The view is made visible before the animation starts so the slide-in is drawn.
		specialFeaturesView.setVisibility(View.VISIBLE);
		specialFeaturesView.startAnimation(specialFeaturesBottomUpAnimation);
	}

	public void hideSpecialFeaturesView() {
		// Visibility is set first and the slide-out animation is started afterwards on the same
		// view.
		specialFeaturesView.setVisibility(View.INVISIBLE);
		specialFeaturesView.startAnimation(specialFeaturesTopDownAnimation);
	}

	public void loadCameraLedState() {
		/*
		 * do request
		 */
		toggleSpinningOnView(lightButton);
		Camera camera = ServiceFactory.getCameraPlayerService().getCurrentlyPlayingCamera();
		// Asks for the camera's LED state; the answer arrives in
		// retrieveLedStateResponseReceivedForCamera.
		cameraManagerService.cameraIOState(camera);
	}

	/**
	 * USE moves the camera at once, SAVE asks for confirmation first. Example: in SAVE mode, slot
	 * 3 opens the dialog; OK calls savePreset(3), and cancel restores preset3Button.
	 */
	private void performPresetAction(int slot) {
		if (PresetAction.USE.equals(presetAction)) {
			// do USE PRESET action
			goToPreset(slot);
		} else {
			// do SAVE PRESET action
			showAlertDialog(slot);
		}
	}

	public void drawLightButton(final boolean ledOn) {
		// Posted with runOnUiThread so the button is changed on the UI thread whatever thread
		// calls this method.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The icon is chosen only by ledOn: light_button_on when true, light_buttton_off
				// otherwise.
				int resId = 0;
				if (ledOn == true) {
					resId = R.drawable.light_button_on;
				} else {
					resId = R.drawable.light_buttton_off;
				}

				// draw the light button
				Drawable lightButtonImage = activity.getResources().getDrawable(resId);
				lightButton.setImageDrawable(lightButtonImage);
			}
		});
	}

	public void startConstantMovement() {
		cameraManagerService.startConstantMovement(cameraPlayerService.getCurrentlyPlayingCamera());
	}

	public ImageButton getConstantMovementButton() {
		return constantMovementButton;
	}

	public void startMoveCameraToHomePosition() {
		cameraManagerService.moveCameraToHomePosition(cameraPlayerService.getCurrentlyPlayingCamera());
	}

	public ImageButton getMoveCameraToHomeButton() {
		return moveCameraToHomeButton;
	}

	public void toggleLedState() {
		cameraManagerService.toggleLedState(cameraPlayerService.getCurrentlyPlayingCamera());
	}

	public ImageButton getLightButton() {
		return lightButton;
	}

	/**
	 * The slot number is formatted into both the title and the message. The dialog cannot be
	 * dismissed without a choice, so the slot's spinner is always cleared: by the save callback or
	 * an error after OK, or right away on cancel.
	 */
	private void showAlertDialog(final int slot) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		String title = String.format(activity.getString(R.string.special_feature_save_preset_dialog_title), slot);
		builder.setTitle(title);

		String message = String.format(activity.getString(R.string.special_feature_save_preset_dialog_msg), slot);
		builder.setMessage(message);

		builder.setCancelable(false);
		builder.setPositiveButton(R.string.special_feature_save_preset_ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				savePreset(slot);
			}
		});
		builder.setNegativeButton(R.string.special_feature_save_preset_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// set back the preset button (remove the loading icon)
						replaceSpinningWithPresetButton(slot);
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void goToPreset(int slot) {
		/*
		 * do request
		 */
		Camera camera = ServiceFactory.getCameraPlayerService().getCurrentlyPlayingCamera();
		cameraManagerService.moveCameraToPreset(camera, slot);
	}

	private void savePreset(int slot) {
		Camera camera = ServiceFactory.getCameraPlayerService().getCurrentlyPlayingCamera();
		cameraManagerService.savePreset(camera, slot);
	}

	/**
	 * The spinner goes on before the request. It is removed by the preset callbacks, by the error
	 * handler (ids 3 and 7 for slot 1), or by cancelling the save dialog.
	 */
	public void doOnPreset1ButtonClick() {
		replaceViewWithSpinning(preset1Button);
		performPresetAction(1);
	}

	public void doOnPreset2ButtonClick() {
		replaceViewWithSpinning(preset2Button);
		performPresetAction(2);
	}

	public void doOnPreset3ButtonClick() {
		replaceViewWithSpinning(preset3Button);
		performPresetAction(3);
	}

	public void doOnPreset4ButtonClick() {
		replaceViewWithSpinning(preset4Button);
		performPresetAction(4);
	}

	/**
	 * Shows use as pressed and save as released, so the two backgrounds always show which mode is
	 * active.
	 */
	public void doOnUsePresetButtonTouch() {
		// set USE PRESET button to up/down/ depending on select method
		usePresetButton.setBackgroundResource(R.drawable.use_button_down);
		savePresetButton.setBackgroundResource(R.drawable.set_button_up);
		presetAction = PresetAction.USE;
	}

	public void doOnSavePresetButtonTouch() {
		// set SAVE PRESET button to up/down/ depending on select method
		savePresetButton.setBackgroundResource(R.drawable.set_button_down);
		usePresetButton.setBackgroundResource(R.drawable.use_button_up);
		presetAction = PresetAction.SAVE;
	}

	// ------------------------------------------------------------------------------------------
	// SPECIAL FEATURES METHODS --- END
	// ------------------------------------------------------------------------------------------

	@Override
	public void retrieveLedStateResponseReceivedForCamera(final Camera camera) {
		// Responses that arrive while the controller is not active are ignored, so no views are
		// touched.
		if (isActive()) {
			// The second toggle removes the spinner that loadCameraLedState added.
			toggleSpinningOnView(lightButton);
			drawLightButton(camera.isLedOn());
		}
	}

	@Override
	public void startConstantMovementResponseReceivedForCamera(Camera camera) {
		if (isActive()) {
			toggleSpinningOnView(constantMovementButton);
		} 
	}

	@Override
	public void moveCameraToHomeResponseReceivedForCamera(Camera camera) {
		if (isActive()) {
			toggleSpinningOnView(moveCameraToHomeButton);
		} 
	}

	@Override
	public void moveCameraToPresetResponseReceivedForCamera(Camera camera, int slot) {
		if (isActive()) {
			replaceSpinningWithPresetButton(slot);
		}
	}

	@Override
	public void savePresetRequestReceivedForCamera(Camera camera, int slot) {
		if (isActive()) {
			replaceSpinningWithPresetButton(slot);
		}
	}

	@Override
	public void changeLedStateResponseReceivedForCamera(Camera camera) {
		// Unlike the other callbacks, this one has no isActive check, so it redraws the icon and
		// toggles the spinner whenever a response arrives.
		drawLightButton(camera.isLedOn());
		toggleSpinningOnView(lightButton);
	}

	/**
	 * Direction and new-center responses need no change in this panel.
	 */
	@Override
	public void moveToDirectionResponseReceivedForCamera(Camera camera) {

	}

	@Override
	public void moveToNewCenterResponseReceivedForCamera(Camera camera) {

	}

	@Override
	public void specialFeaturesErrorReceived(int serviceId, SoapServiceResponse soapServiceResponse, Camera camera) {
		if (isActive()) {
			int errorMessageId = 0;
			View buttonToReplace = null;

			Log.i("CaldeTo", "Received Error for serviceId: " + serviceId + " with Response: " + soapServiceResponse.getResultData());

			// map the failed request type to its button and error message
			switch (serviceId) {
				case 3: {
					buttonToReplace = preset1Button;
					errorMessageId = R.string.special_feature_use_preset_error;
					break;
				}
				case 4: {
					buttonToReplace = preset2Button;
					errorMessageId = R.string.special_feature_use_preset_error;
					break;
				}
				case 5: {
					buttonToReplace = preset3Button;
					errorMessageId = R.string.special_feature_use_preset_error;
					break;
				}
				case 6: {
					buttonToReplace = preset4Button;
					errorMessageId = R.string.special_feature_use_preset_error;
					break;
				}
				case 7: {
					buttonToReplace = preset1Button;
					errorMessageId = R.string.special_feature_save_preset_error;
					break;
				}
				case 8: {
					buttonToReplace = preset2Button;
					errorMessageId = R.string.special_feature_save_preset_error;
					break;
				}
				case 9: {
					buttonToReplace = preset3Button;
					errorMessageId = R.string.special_feature_save_preset_error;
					break;
				}
				case 10: {
					buttonToReplace = preset4Button;
					errorMessageId = R.string.special_feature_save_preset_error;
					break;
				}
				case 11: {
					buttonToReplace = moveCameraToHomeButton;
					errorMessageId = R.string.special_feature_home_error;
					break;
				}
				case 12: {
					buttonToReplace = constantMovementButton;
					errorMessageId = R.string.special_feature_constant_movement_error;
					break;
				}
				case 13: {
					buttonToReplace = lightButton;
					errorMessageId = R.string.special_feature_toggle_led_error;
					break;
				}
				// Restores the light button but leaves errorMessageId at 0, so no alert is shown
				// for this id.
				case 16: {
					buttonToReplace = lightButton;
					break;
				}
			}

			if (buttonToReplace != null) {
				replaceSpinningWithView(buttonToReplace);
			}

			if (errorMessageId != 0) {
				// The alert is sent through the shared handler with a fixed camera error title.
				defaultHandler.sendShowOkAlertMsg(R.string.camera_error_title, errorMessageId);
			}
		}
	}

	/**
	 * Maps slot 1 to 4 to its button; any other slot leaves buttonToReplace null.
	 */
	private void replaceSpinningWithPresetButton(int slot) {
		View buttonToReplace = null;
		switch (slot) {
			case 1: {
				buttonToReplace = preset1Button;
				break;
			}
			case 2: {
				buttonToReplace = preset2Button;
				break;
			}
			case 3: {
				buttonToReplace = preset3Button;
				break;
			}
			case 4: {
				buttonToReplace = preset4Button;
				break;
			}
		}
		
		// Checks the button before it is used, so a slot outside 1 to 4 is caught here instead of
		// passing null to replaceSpinningWithView.
		AssertUtils.assertNotEmpty("button", buttonToReplace);
		replaceSpinningWithView(buttonToReplace);
	}

}
