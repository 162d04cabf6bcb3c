/*
 * Drives the live view screen for a single camera. It builds the player layout, chooses between an
 * RTSP video stream and a polled sequence of still snapshots, and manages the toolbar and its
 * action buttons. When both the device and the camera firmware allow RTSP, configCamera leads to
 * cameraReady, which starts a reachability check on the camera's address. Success plays a local
 * RTSP URL; a timeout either opens a remote stream through a Reflector or falls back to snapshots,
 * whose frames arrive in receivedSnapshot. State is shared with Timer threads, service callbacks
 * and the global Glob.playstop and Glob.cpv, so view changes are posted to the UI thread, and the
 * constructor's init order matters because later steps read what earlier ones created.
 */
package com.caldeto.rcmobile.camera.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.camera.service.CameraManagerService;
import com.caldeto.rcmobile.camera.service.ICameraManagerServicePlayerListener;
import com.caldeto.rcmobile.camera.service.ICameraPlayerSnapshotSequenceListener;
import com.caldeto.rcmobile.camera.service.SnapshotSequenceCameraPlayerService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.rcmobile.Glob;
import com.caldeto.rcmobile.reacheability.IReacheabilityVerifierListener;
import com.caldeto.rcmobile.reacheability.ReacheabilityVerifier;
import com.caldeto.rcmobile.rtsp.overhttp.Reflector;
import com.caldeto.rcmobile.rtsp.overhttp.listenner.IReflectorListener;
import com.caldeto.rcmobile.rtsp.util.Util;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.view.base.ISingleTapHandler;
import com.caldeto.rcmobile.view.base.ViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as a listener on the snapshot player service, the camera manager service, and
 * each Reflector and ReacheabilityVerifier it creates, and also receives single-tap events.
 */
public class CameraPlayerViewController extends ViewController implements ICameraPlayerSnapshotSequenceListener, ICameraManagerServicePlayerListener, IReflectorListener, IReacheabilityVerifierListener, ISingleTapHandler{
	
	private ImageView snapshotView;
	private VideoView videoView;
	private Animation toolBarLayoutFadeInAnimation;
	private Animation toolBarLayoutFadeOutAnimation;
	private View rootLayoutView;
	private RelativeLayout playerArea;
	private ViewGroup toolBarLayout;
	private ImageButton snapshotButton;
	private ImageButton panAndTiltButton;
	private ImageButton specialFeaturesButton;
	private ImageButton closePlayerButton;
	private ImageButton recordingMovieButton;
	private CameraPlayerListenerManager listenerManager;
	private CameraPlayerSpecialFeaturesViewController specialFeaturesViewController;
	private SnapshotSequenceCameraPlayerService cameraPlayerService;
	private CameraManagerService cameraManagerService;
	private Reflector reflector;
	private ReacheabilityVerifier verifier;
	/**
	 * Set when RTSP playback fails, either in stopReflector(true) or in the media error listener;
	 * shouldUseRTSP reads it, and nothing in this class clears it.
	 */
	private boolean errorOccuredWithRTSP;
	/**
	 * False until receivedSnapshot shows the first frame, which triggers the one-time setup of
	 * removing the progress bar, starting the toolbar timer and enabling input.
	 */
	private boolean receivedFirstSnapshot;
	/**
	 * Lets cameraReady start the reachability check only on its first call, even if the manager
	 * reports ready more than once.
	 */
	private boolean isCameraReady;
	/**
	 * Written by the close-button Timer thread 3000 ms after construction; until then
	 * doOnCloseButton skips its cleanup.
	 */
	private boolean isClosingAllowed;
	/**
	 * Holds the buttons passed through showButtonDisabled; only these are switched by
	 * setToolBarActionButtonsEnable and setToolBarActionButtonsClickable.
	 */
	private List<ImageButton> toolbarActionButtons;
	
	/**
	 * Non-null only while an auto-hide is scheduled; startToolBarTimer checks it to avoid stacking
	 * timers, and stopToolBarTimer clears it.
	 */
	private Timer toolbarTimer;
	
	/**
	 * Passed together with HTTP_CONNECTION_PORT to each Reflector built by startRemoteRTSP.
	 */
	private static final int PLAYER_CONNECTION_PORT = 22222;
	private static final int HTTP_CONNECTION_PORT = 8080;
    
    /**
     * The order is required. The listener manager must exist before initCameraPlayerArea attaches
     * its gesture listener, and the root layout must be inflated before the player area and
     * sub-controllers look up views in it. initAuxiliaryViewControllers must run before
     * initToolBar, which reads the special features root view for the record and snapshot buttons.
     */
    public CameraPlayerViewController(Activity activity) {
		super(activity);
		initServices();
		initListenerManager();
		initRootLayoutView();
		initCameraPlayerArea();
        inrec = false;
        inclose = false;
		initAuxiliaryViewControllers();
	   	// Clearing the global stop flag lets receivedSnapshot display frames even if a previous
	   	// player closed with it set; Glob.cpv exposes this controller until doOnCloseButton clears
	   	// it.
	   	Glob.playstop = false;
		Glob.cpv = this;		
		initToolBar();		
		initCloseButtonTimer();
		System.gc();
	}

	/**
	 * Creates the special features controller whenever the camera has pan and tilt or a white
	 * light, and the pan and tilt controller only for pan and tilt. With neither feature,
	 * specialFeaturesViewController stays null, which doOnPlayerAreaClick checks for.
	 */
	private void initAuxiliaryViewControllers() {
		Camera camera = cameraPlayerService.getCurrentlyPlayingCamera();
    	boolean hasWhiteLight = camera.isWlledSupported();
    	boolean supportsPanAndTilt = camera.isPanAndTiltSupported();
		if(supportsPanAndTilt || hasWhiteLight){
			if(supportsPanAndTilt){
				initPanAndTiltViewController();
			}
			initSpecialFeaturesViewController();
		}
	}

	/**
	 * The three-second delay keeps an early close tap from running the cleanup in doOnCloseButton;
	 * the Timer thread only flips the flag.
	 */
	private void initCloseButtonTimer() {
		Timer closeButtonTimer = new Timer();
		closeButtonTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				isClosingAllowed = true;
			}
		}, 3000);
	}

	 /***************************************************************
	  *                       Initialization 
	  ***************************************************************/
	@Override
	public View getRootView() {
		return rootLayoutView;
	}

	 /***************************************************************
	  *				   Snapshot sequence player callbacks
	  ***************************************************************/
	@Override
	public void receivedSnapshot(final Camera camera, final Drawable snapshot) {  
	   	// Frames are dropped while Glob.playstop is set, for example during saveSnapshotToAlbum,
	   	// and when they belong to a camera other than the one now playing.
	   	if (!Glob.playstop)
	   	{
	   		
    		Camera playingCamera = cameraPlayerService.getCurrentlyPlayingCamera();
    		boolean isCurrentCamera = camera.equals(playingCamera);
    		if (isActive() && snapshot != null && isCurrentCamera)
		   	{		   		
		        activity.runOnUiThread(new Runnable() {
		            public void run() {
		            try
		            {		     		              
						// The previous frame's bitmap is recycled before the new drawable replaces
						// it, so each frame releases the pixel memory of the one before it.
						BitmapDrawable oldDrawable = (BitmapDrawable) snapshotView.getDrawable();
						if(oldDrawable != null){
							oldDrawable.getBitmap().recycle();		
						}
		            	snapshotView.setImageDrawable(snapshot);	          	
		                // First frame only: swaps the progress bar for the snapshot view and loads
		                // the LED state when the camera has a white light, which also guarantees
		                // specialFeaturesViewController exists. It then starts the five-second
		                // toolbar auto-hide and enables taps and the toolbar buttons.
		                if(receivedFirstSnapshot == false){
		                	if(isShowingProgressBar()){
		                		removeProgressBarFromPlayerArea();
		                	}
		                	showSnapshotView();
		                	boolean hasWhiteLight = camera.isWlledSupported();
		                	if(hasWhiteLight){
		                		specialFeaturesViewController.loadCameraLedState();
		                	}
		                	receivedFirstSnapshot = true;
		                	startToolBarTimer();
	               			setPlayerAreaEnabled(true);
	                   		setToolBarActionButtonsEnable(true);
		                }
		            }catch(Exception err){
		            	
		            }
		            }});
		   	}
	   	}
	}
	
	/***************************************************************
	 *				   Shows player container views
	 ***************************************************************/
	private boolean shouldUseRTSP() {
		// RTSP requires all three conditions: device support, firmware support, and no earlier
		// RTSP failure in this controller.
		Camera currentlyPlayingCamera = cameraPlayerService.getCurrentlyPlayingCamera();
		boolean cameraFirmwareSupportsRTSP = currentlyPlayingCamera.isMobileRTSPSupported();
		boolean useRTSP = (Util.currentDeviceSupportsRTSP() && !errorOccuredWithRTSP && 
				cameraFirmwareSupportsRTSP);
		return useRTSP;
	}
	
	/**
	 * Both player views fill the area and are centred; the progress bar is added after them in
	 * initCameraPlayerArea, so it is drawn on top.
	 */
	private void addSnapshotViewToPlayerArea(){
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		snapshotView.setLayoutParams(relativeLayoutParams);		
		playerArea.addView(snapshotView);
	}
	
	private void addVideoViewToPlayerArea(){
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, 
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoView.setLayoutParams(relativeLayoutParams);
		playerArea.addView(videoView);
	}
	
	/**
	 * Unlike showSnapshotView, this does not post to the UI thread, so callers must already be on
	 * it, as showVideoPlayerAtUrl is.
	 */
	private void showVideoView(){
		snapshotView.setVisibility(View.GONE);
		if(videoView!=null){
		videoView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Posts to the UI thread so it can be called from service callbacks such as
	 * verifierDidTimeOut.
	 */
	private void showSnapshotView(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {		
				if(videoView!=null){				
				videoView.setVisibility(View.GONE);
				}
				snapshotView.setVisibility(View.VISIBLE);			
			}});
	}
				
	/**
	 * The player service comes from ServiceFactory and holds the currently playing camera that
	 * most methods read. A new CameraManagerService is created per controller and reports back
	 * through cameraReady, recordingMovieResponseReceivedForCamera and errorReceived.
	 */
	private void initServices() {
		cameraPlayerService = ServiceFactory.getCameraPlayerService();
		cameraPlayerService.addSnapshotSequenceListener(this);		
		cameraManagerService = new CameraManagerService();
		cameraManagerService.addCameraManagerPlayerListener(this);
	}
	
	private void initRootLayoutView() {
		rootLayoutView = getLayoutInflater().inflate(R.layout.camera_player, null);		
	}

	/**
	 * The player area starts disabled and both views start invisible; the first snapshot or the
	 * prepared video enables input and reveals the chosen view.
	 */
	private void initCameraPlayerArea() {
		// set player area
		playerArea = (RelativeLayout) rootLayoutView.findViewById(R.id.playerAreaLayout);
		playerArea.setOnTouchListener(listenerManager.getGestureListener());	
		setPlayerAreaEnabled(false);		
		// Add subviews		
		snapshotView = (ImageView) getLayoutInflater().inflate(R.layout.camera_player_snapshot_content, null);
		snapshotView.setVisibility(View.INVISIBLE);
		addSnapshotViewToPlayerArea();
		
		videoView = new VideoView(activity);
		videoView.setVisibility(View.INVISIBLE);
		addVideoViewToPlayerArea();		
		
		// Added last so the connecting indicator sits above both player views until the first
		// frame or the video arrives.
		addProgressBarToPlayerArea();	
		
		// With RTSP, any running snapshot sequence is stopped and the camera is configured;
		// otherwise snapshots start at once.
		if(shouldUseRTSP()){
			stopSnapshotSequence();
			startRTSP();
		}
		else{
			playSnapshotSequence();
		}	
	}
	
	/**
	 * Only the configuration request is sent here; playback waits for cameraReady and then the
	 * reachability check.
	 */
	private void startRTSP(){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {		
				Log.i("CameraApp","Starting RTSP");
				Camera currentCamera = cameraPlayerService.getCurrentlyPlayingCamera();			
				cameraManagerService.configCamera(currentCamera,false);
			}});
	}	
	
	/**
	 * Reached only from verifierDidTimeOut when bandwidth allows. The Reflector is created on the
	 * default handler and calls back reflectorIsReadyAtUrl or reflectorDidFailWithError.
	 */
	private void startRemoteRTSP(){
		Log.e("CameraApp", "will start remote rtsp");
		getDefaultHandler().post(new Runnable() {
			@Override
			public void run() {
				reflector = new Reflector("media-relay.example", PLAYER_CONNECTION_PORT, HTTP_CONNECTION_PORT, cameraPlayerService.getCurrentlyPlayingCamera(), CameraPlayerViewController.this);
			}
		});
	}
	
	private void initListenerManager() {
		listenerManager = new CameraPlayerListenerManager(this);
	}
	
	/**
	 * Fills in the camera name label and loads 200 ms fade animations whose listeners come from
	 * listenerManager.
	 */
	private void initToolBar() {
		toolBarLayout = (ViewGroup) rootLayoutView.findViewById(R.id.toolBar);
		initToolBarButtons();
		TextView cameraNameTextView = (TextView) toolBarLayout.findViewById(R.id.cameraNameTextView);
		String cameraName = cameraPlayerService.getCurrentlyPlayingCamera().getCameraName();		
		cameraNameTextView.setText(cameraName);		
		initToolbarAnimations();
	}

	/**
	 * Without pan and tilt or a white light, the record and snapshot buttons live in the toolbar
	 * and are registered as disabled action buttons. Otherwise the toolbar shows the special
	 * features button, plus pan and tilt when supported. In that case the record and snapshot
	 * buttons come from the special features panel and are not added to toolbarActionButtons.
	 */
	private void initToolBarButtons() {
		toolbarActionButtons = new ArrayList<ImageButton>();
		closePlayerButton = (ImageButton) toolBarLayout.findViewById(R.id.closePlayerButton);
		closePlayerButton.setOnClickListener(listenerManager.getClosePlayerButtonClickListener());
		Camera camera = cameraPlayerService.getCurrentlyPlayingCamera();
    	boolean hasWhiteLight = camera.isWlledSupported();
    	boolean supportsPanAndTilt = camera.isPanAndTiltSupported();
		if(!supportsPanAndTilt && !hasWhiteLight){
			recordingMovieButton = (ImageButton) toolBarLayout.findViewById(R.id.movieCameraButton);
			snapshotButton = (ImageButton) toolBarLayout.findViewById(R.id.snapshotCameraButton);
			showButtonDisabled(snapshotButton);
			showButtonDisabled(recordingMovieButton);
		}else{
			if(supportsPanAndTilt){
				panAndTiltButton = (ImageButton) toolBarLayout.findViewById(R.id.panAndTiltButton);
				panAndTiltButton.setOnClickListener(listenerManager.getPanAndTiltButtonClickListener());
				showButtonDisabled(panAndTiltButton);
			}		
			specialFeaturesButton = (ImageButton) toolBarLayout.findViewById(R.id.specialFeaturesButton);
			specialFeaturesButton.setOnClickListener(listenerManager.getSpecialFeaturesButtonClickListener());
			showButtonDisabled(specialFeaturesButton);
			recordingMovieButton = (ImageButton) specialFeaturesViewController.getRootView().findViewById(R.id.movieCameraButton);
			snapshotButton = (ImageButton) specialFeaturesViewController.getRootView().findViewById(R.id.snapshotCameraButton);
		}
		recordingMovieButton.setOnClickListener(listenerManager.getRecordingMovieButtonClickListener());
		snapshotButton.setOnClickListener(listenerManager.getSnapshotButtonClickListener()); 
	}
	
	private void initPanAndTiltViewController() {
		CameraPlayerPanAndTiltViewController panAndTiltViewController = new CameraPlayerPanAndTiltViewController(activity,getRootView(),listenerManager);
		panAndTiltViewController.setCameraManagerService(cameraManagerService);
	}
	
	private void initSpecialFeaturesViewController() {
		specialFeaturesViewController = new CameraPlayerSpecialFeaturesViewController(activity,getRootView(), listenerManager);
		specialFeaturesViewController.setCameraManagerService(cameraManagerService);
	}
	
	/**
	 * Shows the button but keeps it disabled until the first frame or the prepared video calls
	 * setToolBarActionButtonsEnable(true).
	 */
	private void showButtonDisabled(ImageButton button) {
		button.setVisibility(View.VISIBLE);
		button.setEnabled(false);
		toolbarActionButtons.add(button);
	}

	public void setToolBarActionButtonsClickable(boolean enable) {
		for (ImageButton button : toolbarActionButtons) {
			button.setClickable(enable);
		}
	}
	
	public void setToolBarActionButtonsEnable(boolean enable) {
		for (ImageButton button : toolbarActionButtons) {
			button.setEnabled(enable);
		}
	}	
	
	private void initToolbarAnimations() {
		toolBarLayoutFadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
		toolBarLayoutFadeInAnimation.setAnimationListener(listenerManager.getToolBarFadeInAnimationListener());
		toolBarLayoutFadeInAnimation.setDuration(200);
		toolBarLayoutFadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
		toolBarLayoutFadeOutAnimation.setAnimationListener(listenerManager.getToolBarFadeOutAnimationListener());
		toolBarLayoutFadeOutAnimation.setDuration(200);
	}

	/**
	 * Schedules one fade-out five seconds ahead, posted to defaultHandler so the animation runs on
	 * that handler's thread. A call while a timer is already pending does nothing, so the
	 * countdown is not restarted.
	 */
	private void startToolBarTimer()
	{
		if(toolbarTimer == null)
		{
			toolbarTimer = new Timer();
			toolbarTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					defaultHandler.post(new Runnable() {
						@Override
						public void run() {
							fadeOutToolBar();
						}
					}); 
				}
			}, 5000);
		}
	}
	
	/**
	 * Cancelling the timer and setting it to null lets the next startToolBarTimer schedule a fresh
	 * one.
	 */
	private void stopToolBarTimer()
	{
		if(toolbarTimer != null)
		{
			toolbarTimer.cancel();
			toolbarTimer = null;
		}
	}
	
	public void setPlayerAreaEnabled(boolean flag){
		playerArea.setEnabled(flag);
	}
	
	private void addProgressBarToPlayerArea(){
		View progressBar = createDefaultCentralizedProgressBar(R.string.connecting);
		playerArea.addView(progressBar);
	}
	
	/**
	 * Looks up the bar by R.id.progressBarArea, the same id that isShowingProgressBar checks.
	 */
	private void removeProgressBarFromPlayerArea(){
		View progressBarArea = playerArea.findViewById(R.id.progressBarArea);;
		playerArea.removeView(progressBarArea);
	}


	public void playSnapshotSequence() {
		Log.e("CameraApp", "Starting snapshot sequence");
		Camera camera = cameraPlayerService.getCurrentlyPlayingCamera();
		cameraPlayerService.startPlayingSnapshotSequence(camera);
	}
	
	public void stopSnapshotSequence() {		
			Camera camera = cameraPlayerService.getCurrentlyPlayingCamera();
			cameraPlayerService.stopPlayingSnapshotSequence(camera);
	}
	
    /**
     * True while the connecting bar added by addProgressBarToPlayerArea is still in the player
     * area.
     */
    private boolean isShowingProgressBar() {
    	View progressBarArea = playerArea.findViewById(R.id.progressBarArea);
    	return progressBarArea != null;
    }

	public void clearCurrentlyPlayingCamera() {
		cameraPlayerService.setCurrentlyPlayingCamera(null);
	}

	 /***************************************************************
	  *				   	       Toolbar callbacks
	  ***************************************************************/
	public void doOnPlayerAreaClick() {
		// A tap while the special features panel is open only closes it and toggles the toolbar
		// 300 ms later; otherwise the toolbar is toggled at once.
		if(specialFeaturesViewController != null && specialFeaturesViewController.isShowingSpecialFeaturesView()){
			specialFeaturesViewController.hideSpecialFeaturesView();
			toggleToolBarVisibilityAfterDelay();
		}else{
			toggleToolBarVisibility();
		}
	}

	/**
	 * Disables the player area before starting either fade.
	 */
	public void toggleToolBarVisibility() {
		setPlayerAreaEnabled(false);
		if(toolBarLayout.getVisibility() == View.VISIBLE){
			fadeOutToolBar();
		}else {
			fadeInToolBar();
		}
	}

	/**
	 * The toolbar is set INVISIBLE rather than GONE before the fade-in starts, and then the
	 * auto-hide timer is started.
	 */
	private void fadeInToolBar() {
		toolBarLayout.setVisibility(View.INVISIBLE);
		toolBarLayout.startAnimation(toolBarLayoutFadeInAnimation);
		startToolBarTimer();
	}
	
	/**
	 * Stops any pending auto-hide first, so a manual fade-out and a timed one do not both fire.
	 */
	private void fadeOutToolBar() {
		stopToolBarTimer();
		toolBarLayout.startAnimation(toolBarLayoutFadeOutAnimation);
	}

	public void showToolBar() {
		toolBarLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideToolBar() {
		toolBarLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Waits 300 ms on a Timer thread, then posts the toggle to defaultHandler.
	 */
	private void toggleToolBarVisibilityAfterDelay() {
		Timer specialFeatureToogleTimer = new Timer();
		specialFeatureToogleTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				defaultHandler.post(new Runnable() {
					@Override
					public void run() {
						toggleToolBarVisibility();
					}
				});
			}
		}, 300);
	}
	
	
	 /***************************************************************
	  *				   Snapshot view callbacks
	  ***************************************************************/
	public void toggleSpecialFeaturesViewVisibility() {
		// Assumes specialFeaturesViewController exists, which holds whenever the special features
		// button was created. Opening the panel stops the auto-hide timer, so the toolbar stays
		// while the panel is up.
		if(specialFeaturesViewController.isShowingSpecialFeaturesView()){
			specialFeaturesViewController.hideSpecialFeaturesView();
			toggleToolBarVisibilityAfterDelay();
		}else{	
			stopToolBarTimer();
			specialFeaturesViewController.showSpecialFeaturesView();
		}
	}

	public void setSpecialFeatureButtonClickable(boolean enable) {
		specialFeaturesButton.setClickable(enable);		
	}

	/**
	 * inrec is true from a record request until its response or an error arrives; inclose is set
	 * once closing has started.
	 */
	private boolean inrec=false; 
	private boolean inclose;
	public void startRecordingMovie() {
		// Ignores taps while a recording request is outstanding, so only one request is sent at a
		// time.
		if(!inrec)
		{
			inrec=true;
			cameraManagerService.startRecordMovie(cameraPlayerService.getCurrentlyPlayingCamera());
		}
	}

	public ImageButton getRecordMovieButton() {
		return recordingMovieButton;
	}
	
	public ImageButton getSnapshotButton() {
		return snapshotButton;
	}

	/**
	 * Glob.playstop is held true during the save, so receivedSnapshot neither replaces nor
	 * recycles the bitmap being written. If no frame is shown yet, the save is skipped and the
	 * error toast appears. Either way, the snapshot button's spinner is toggled at the end.
	 */
	public void saveSnapshotToAlbum() {
		ContentResolver contentResolver = activity.getContentResolver();
		Camera camera = cameraPlayerService.getCurrentlyPlayingCamera();
    	Glob.playstop=true;
		BitmapDrawable resizedSnapshotDrawable = (BitmapDrawable) snapshotView.getDrawable();
		boolean success = false;
		if(resizedSnapshotDrawable != null){
			success = cameraPlayerService.saveSnapshotNoWeb(contentResolver, camera, resizedSnapshotDrawable.getBitmap());
		}
		Glob.playstop=false;
		int messageId = (success)?R.string.special_feature_save_snapshot_success:R.string.special_feature_save_snapshot_error;
		getDefaultHandler().sendMakeTextToastMsg(messageId, Toast.LENGTH_SHORT);
		toggleSpinningOnView(snapshotButton);
	}
	
	
	 /***************************************************************
	  *				   Camera manager player callbacks
	  ***************************************************************/
	@Override
	public void cameraReady(Camera readyCamera) {
		Log.i("CameraApp", "readyCamera received");
		// Only the first ready report starts the verifier.
		if(!isCameraReady){
			startVerifier();
			isCameraReady = true;
		}
	}

	private void startVerifier() {
		Camera currentCamera = cameraPlayerService.getCurrentlyPlayingCamera();
		Log.i("CameraApp", "verifying reachability for url: " + currentCamera.getCameraIPAddress());
		verifier = new ReacheabilityVerifier();
		verifier.addReacheabilityVerifierListener(this);
		// Probes util/query.cgi on the camera's IP address, passing its MAC; the result arrives in
		// verifierDidReachResourceSuccessfully or verifierDidTimeOut.
		String resourceUrl = String.format("http://%s/util/query.cgi",currentCamera.getCameraIPAddress());
		verifier.verifyReachabilityOfResource(resourceUrl, currentCamera.getMac());
	}
	
	
	 /***************************************************************
	  *				         Service callbacks
	  ***************************************************************/
	@Override
	public void recordingMovieResponseReceivedForCamera(Camera camera){
		// Clears the recording guard even when the screen is inactive, so a later
		// startRecordingMovie can send again.
		inrec=false;
		if (isActive()) {
			toggleSpinningOnView(recordingMovieButton);
		}
	}

	@Override
	public void errorReceived(int serviceId, SoapServiceResponse soapServiceResponse,Camera camera) {
    	// Every error clears the recording guard, whatever service it came from.
    	inrec=false;
		if (isActive()) {
			ImageButton buttonToToggle = null;
			int messageId = 0;
			Log.i("RTSP", "Received Error for serviceId: " + serviceId + " with Response: " + soapServiceResponse.getResultData());
			// Only the RTSP configuration case falls back to snapshots, and only the movie case
			// toggles a button spinner and shows an alert; other ids are only logged.
			switch (serviceId) {
			case 0: // camera configuration for RTSP
				Log.i("RTSP","Couldn' contact server to configure camera for RTSP. Starting snapshot sequence.");
				playSnapshotSequence();
				break;
			case 14: // movie recording
				buttonToToggle = recordingMovieButton;
				messageId = R.string.special_feature_record_movie_error;
				break;
			default:
				break;
			}
			if(buttonToToggle != null){
				toggleSpinningOnView(buttonToToggle);
			}
			if(messageId != 0){	
				defaultHandler.sendShowOkAlertMsg(R.string.camera_error_title, messageId);
			}
		}
	}
	
	 /***************************************************************
	  *				         Refletor callbacks
	  ***************************************************************/
	@Override
	public void reflectorDidFailWithError(String message) {
		Log.e("RTSP","error at reflector, quitting it. Message: " + message);
		// Stopped on the UI thread, after startRemoteRTSP has stored the reflector, which may fail
		// before its constructor returns.
		getDefaultHandler().post(new Runnable() {
			@Override
			public void run() {
				stopReflector(true);
			}
		});
	}
	
	 /***************************************************************
	  *				         Video player callbacks
	  ***************************************************************/	
	private void showVideoPlayerAtUrl(String url) {
		// Stops the snapshot sequence before switching views, so frames stop arriving behind the
		// video.
		cameraPlayerService.stopPlayingSnapshotSequence(cameraPlayerService.getCurrentlyPlayingCamera());
		showVideoView();
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("RTSP","Error occurred on media player.");
				if(reflector == null){
					// Local RTSP has no reflector to stop, so the fallback is started here.
					errorOccuredWithRTSP = true;
					playSnapshotSequence();
				}
				stopReflector(true);
				// Returning true marks the error as handled by this listener. The reflector, if
				// any, is stopped and playback falls back to snapshots.
				return true;
			}
		});
		
		// Playback starts only once the player is prepared and only if the screen is still active;
		// this path repeats the first-snapshot setup from receivedSnapshot.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(isActive()){
					Log.i("RTSP","media player prepared.");
					removeProgressBarFromPlayerArea();
					videoView.start();
					Log.i("RTSP","player started");
					Camera currentlyPlayingCamera = cameraPlayerService.getCurrentlyPlayingCamera();
					boolean supportsWhiteLight = currentlyPlayingCamera.isWlledSupported();
					if(supportsWhiteLight)
					{
						specialFeaturesViewController.loadCameraLedState();
					}
					removeProgressBarFromPlayerArea();
					startToolBarTimer();
           			setPlayerAreaEnabled(true);
               		setToolBarActionButtonsEnable(true);
				}
			}
		});
		Log.i("RTSP","starting player");
		if(videoView!=null){
		videoView.setVideoURI( Uri.parse(url) );

		// The controller's show is overridden to do nothing, so playback controls never appear.
		MediaController mc = new MediaController(activity) {
			@Override
			public void show(int timeout) {}
			};
		videoView.setMediaController(mc);	
		}
	}
	
	@Override
	public void reflectorIsReadyAtUrl(final String url) {
		Log.i("RTSP","reflectorIsReadyAtUrl " + url);
		// Ignores the ready URL when the screen is inactive; otherwise the view work is posted to
		// the UI thread.
		if(isActive())
		{
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showVideoPlayerAtUrl(url);
				}
			});
		}
	}
		
	/**
	 * The field is cleared before close, so a second call, such as from both the media error
	 * listener and reflectorDidFailWithError, finds null and neither closes again nor restarts
	 * snapshots. Passing true marks RTSP as failed and falls back to the snapshot sequence; false,
	 * used when closing, only closes the reflector.
	 */
	public void stopReflector(boolean errorOccured){
		if(reflector != null)
		{
			Reflector reflectorToStop = reflector;
			reflector = null; 
			Log.e("stopping reflector", "errorOccured: " + errorOccured);
			reflectorToStop.close();
			if(errorOccured)
			{
				errorOccuredWithRTSP = true;
				playSnapshotSequence();
			}		
		}
	}
	
	 /***************************************************************
	  *				         Android life cycle callbacks
	  ***************************************************************/
	public void doOnCloseButton() {
		// A return inside the try still runs the finally block, so the activity finishes on every
		// call. The guards only skip the cleanup steps below, which onActivityDestroy then does.
		try
		{
			// Each guard leaves the cleanup undone: an outstanding recording, a close already in
			// progress, an inactive screen, or the first three seconds after construction.
			if(inrec)return;
			if(inclose)return;
			if(!isActive())return;
			if(!isClosingAllowed)return;
			inclose=true;
			
			// Clearing the global reference and setting Glob.playstop stop any further frames from
			// being shown during teardown.
			Glob.cpv = null;				
			
			stopSnapshotSequence();
			Glob.playstop=true;
			System.gc();
			
			cameraPlayerService.removeSnapshotSequenceListener(this);
			stopReflector(false);
		}
		finally
		{
			activity.finish();
		}
	}

	@Override
	public void onActivityDestroy() {
		// Repeats the close cleanup, so it also runs when the activity is destroyed without
		// doOnCloseButton or after a guard skipped it; stopReflector(false) closes any stream
		// without restarting snapshots.
		super.onActivityDestroy();
		stopSnapshotSequence();
		cameraPlayerService.removeSnapshotSequenceListener(this);
		stopReflector(false);
	}	
	
	 /***************************************************************
	  *				         URL builders
	  ***************************************************************/	
	public String buildUrlForLocalRTSP() {

		Camera currentlyPlayingCamera = cameraPlayerService.getCurrentlyPlayingCamera();
		Camera.ConnectionType localType = Camera.ConnectionType.RTSP_LOCAL;	
		int quality_type = currentlyPlayingCamera.getStreamingQualityTypeForConnectionType(localType);
    	int resolution = currentlyPlayingCamera.getStreamingSizeForConnectionType(localType);
		int bitrate = currentlyPlayingCamera.getStreamingBitRateForConnectionType(localType);
		int framerate = currentlyPlayingCamera.getStreamingFramesPerSecondForConnectionType(localType);
    	String uriEnd = "/img/video.sav?MAC=" + currentlyPlayingCamera.getMac() + "&resolution=" + resolution + "&quality_type=" + quality_type + "&bitrate=" + bitrate + "&framerate=" + framerate + "&GUID=" + currentlyPlayingCamera.getGuid();
    	String rtsp =  String.format("rtsp://%s%s", currentlyPlayingCamera.getCameraIPAddress(), uriEnd);
    	Log.i("RTSP","url for local streaming: " + rtsp);
		return rtsp;	
	}

	@Override
	public void verifierDidReachResourceSuccessfully() { 
		// Local path: the camera answered, so it is configured with true and the local RTSP URL is
		// played directly.
		if (isActive()){
			Log.e("RTSP","Verifier did reach resource sucessfully");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e("RTSP","Will start local rtsp");
					Camera camera = cameraPlayerService.getCurrentlyPlayingCamera();
					cameraManagerService.configCamera(camera, true);
					String currentUrl = buildUrlForLocalRTSP();
					showVideoPlayerAtUrl(currentUrl);					
				}});
		}
	}

	@Override
	public void verifierDidTimeOut() {
		Log.e("RTSP","Verifier timed out and is active: " + isActive());
		// When the camera is not reachable locally, a remote stream is tried only if the bandwidth
		// service allows it; otherwise snapshots start and the snapshot view is shown.
		if(isActive()){
			if(ServiceFactory.getBandwidthBalancingService().hasEnoughtBandwidthForRemoteRtsp()){
				startRemoteRTSP();
			}else{
				playSnapshotSequence();
				showSnapshotView();
			}
		}
	}	


	@Override
	public boolean beforeSingleTapOccurrence() {
		return true;
	}


	@Override
	public void afterSingleTapOccurrence() {
		
	}


	@Override
	public void singleTapHasOccurred(MotionEvent e) {
		// Taps are ignored once closing has begun or when the screen is inactive.
		if(isActive() && !inclose)
		{
			doOnPlayerAreaClick();
		}
	}
}
