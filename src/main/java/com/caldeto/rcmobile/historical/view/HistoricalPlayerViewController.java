/*
 * Runs the historical clip player screen: it inflates the player layout, gets a loading service
 * and a player service for the selected clip from ServiceFactory, wires the buttons, seek bar and
 * tap area to listeners from HistoricalPlayerListenerManager, then starts loading the clip. The
 * loading service reports back through mediaLoaded or errorLoadingMedia. mediaLoaded hands the
 * media to the player service, which then reports play state, progress and end of movie here, and
 * those callbacks move view work onto the UI thread. A Timer fades the controls out 2 seconds
 * after they are shown, and user actions restart it. Next, previous and close each finish the
 * activity with a result.
 */
package com.caldeto.rcmobile.historical.view;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.historical.service.HistoricalPlayerListenerManager;
import com.caldeto.rcmobile.historical.service.HistoricalPlayerLoadingService;
import com.caldeto.rcmobile.historical.service.HistoricalPlayerService;
import com.caldeto.rcmobile.historical.service.HistoricalService;
import com.caldeto.rcmobile.historical.service.IHistoricalPlayerLoadingServiceListener;
import com.caldeto.rcmobile.historical.service.MpegHistoricalPlayerService;
import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.HistoricalPlayerMedia;
import com.caldeto.rcmobile.model.MpegHistoricalPlayerMedia;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.view.base.ViewController;

import java.util.Timer;
import java.util.TimerTask;

public class HistoricalPlayerViewController extends ViewController implements IHistoricalPlayerLoadingServiceListener, IHistoricalPlayerServiceListener {

	private static final String TAG = "CaldeTo";
	private ViewGroup rootLayoutView;
	private HistoricalService historicalService;
	private HistoricalPlayerLoadingService historicalPlayerLoadingService;
	private HistoricalPlayerService historicalPlayerService;
	private HistoricalPlayerListenerManager listenerService;
	/**
	 * Set only for MPEG media in mediaLoaded; while true, each playStateChanged call runs
	 * prepareViewForStartOfPlay to swap the spinner for the controls.
	 */
	private boolean mediaIsAutoPlayingAndHasNotPlayedYet = false;
	private View clickableArea;
	/**
	 * goToNext and goToPrevious put GO_TO_NEXT (1) or GO_TO_PREVIOUS (0) under this key in the
	 * result intent.
	 */
	public static final String GO_TO_PARAM = "goToNextOrPrevious";
	public static final int GO_TO_NEXT=1;
	public static final int GO_TO_PREVIOUS=0;
	/**
	 * Created lazily by scheduleTimerIfNeeded; resetTimer cancels and drops it, because a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	private Timer playerOnScreenTimer;
	private static final long TIMEOUT_PLAYER_ONSCREEN = 2000;
	private boolean playerIsShowing = true;
	private Animation playerFadeInAnimation;
	private Animation playerFadeOutAnimation;
	private static final long ANIMATION_DURATION = 200;
	private SeekBar seekBar;
	private TextView playingTime;
	private TextView remainingTime;
	private Button playButton;
	private Button previousButton;
	private Button forwardButton;
	private Button doneButton;
	
	/**
	 * initServices must run before initViews, because configureViews and the animations take their
	 * listeners from listenerService. Any exception in these steps shows the error toast and
	 * closes the screen.
	 */
	public HistoricalPlayerViewController(Activity activity) {
		super(activity);
		try{
			initRootLayoutView();
			initServices();
			initViews();
			historicalPlayerLoadingService.loadClip();
		}
		catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "Error occurred: "+e.getMessage());
			handleLoadingError();
		}
	}

	private void initViews() {
		configureViews();
		initAnimations();
	}

	private void initAnimations() {
		setPlayerFadeInAnimation();
		setPlayerFadeOutAnimation();
	}

	private void configureViews() {
		playButton = (Button)rootLayoutView.findViewById(R.id.PlayPauseButton);
		playButton.setOnClickListener(listenerService.getPlayPauseListener());
		forwardButton = (Button)rootLayoutView.findViewById(R.id.NextButton);
		forwardButton.setOnClickListener(listenerService.getNextListener());
		previousButton = (Button)rootLayoutView.findViewById(R.id.PreviousButton);
		previousButton.setOnClickListener(listenerService.getPreviousListener());
		doneButton = (Button)rootLayoutView.findViewById(R.id.closePlayerButton);
		doneButton.setOnClickListener(listenerService.getDoneListener());
		
		clickableArea = rootLayoutView.findViewById(R.id.historicalPlayerClickArea);
		clickableArea.setOnClickListener(listenerService.getPlayerAreaListener());
		
		seekBar = (SeekBar)rootLayoutView.findViewById(R.id.playerSeekBar);
		seekBar.setOnSeekBarChangeListener(listenerService.getSeekBarListener());
		seekBar.setProgress(0);
		playingTime = (TextView)rootLayoutView.findViewById(R.id.currentTimeText);
		remainingTime = (TextView)rootLayoutView.findViewById(R.id.remainingTimeText);
		
		// This spinner stays until prepareViewForStartOfPlay removes the progressBarArea view.
		View progressBarArea = createDefaultCentralizedProgressBar(R.string.downloading);
		rootLayoutView.addView(progressBarArea);
	}

	private void setPlayerFadeInAnimation() {
		playerFadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadein);
		playerFadeInAnimation.setAnimationListener(listenerService.getFadeInAnimationListener());
		playerFadeInAnimation.setDuration(ANIMATION_DURATION);
	}
	
	/**
	 * Each call adds another hide task to the same Timer, so several can be pending. Tasks run on
	 * the Timer's own thread, which is why hidePlayerAnimated posts its view work to the UI
	 * thread.
	 */
	public void scheduleTimerIfNeeded(){
		if(playerIsShowing){
			if(playerOnScreenTimer==null){
				initTimer();
			}
			playerOnScreenTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					hidePlayerAnimated();
				}
			}, TIMEOUT_PLAYER_ONSCREEN);
		}
	}

	private void initTimer() {
		playerOnScreenTimer = new Timer();
	}

	/**
	 * Does nothing if no timer exists. Cancelling drops every pending hide task, then a fresh
	 * 2-second hide is scheduled if the controls are showing. Example: with a hide due in 0.5 s,
	 * pressing play moves it to 2 s from now.
	 */
	private void resetTimer() {
		if(playerOnScreenTimer!=null){
			playerOnScreenTimer.cancel();
			playerOnScreenTimer=null;
			scheduleTimerIfNeeded();
		}
	}
	
	private void setPlayerFadeOutAnimation() {
		playerFadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fadeout);
		playerFadeOutAnimation.setAnimationListener(listenerService.getFadeOutAnimation());
		playerFadeOutAnimation.setDuration(ANIMATION_DURATION);
	}

	@Override
	public View getRootView() {
		return rootLayoutView;
	}

	/**
	 * The loading service registers this controller as its listener before the constructor calls
	 * loadClip, so the load result is delivered here. listenerService is built last and takes this
	 * controller.
	 */
	private void initServices() {
		historicalService = ServiceFactory.getHistoricalService();
		Clip clip = historicalService.getSelectedClip();
		initHistoricalPlayerLoadingService(clip);
		initHistoricalPlayerService(clip);
		listenerService = new HistoricalPlayerListenerManager(this);
	}

	private void initHistoricalPlayerLoadingService(Clip clip) {
		historicalPlayerLoadingService = ServiceFactory.getHistoricalPlayerLoadingService(clip);
		historicalPlayerLoadingService.setCurrentLoadingClip(clip);
		historicalPlayerLoadingService.setApplication(activity.getApplication());
		historicalPlayerLoadingService.addHistoricalPlayerLoadingServiceListener(this);
	}

	private void initHistoricalPlayerService(Clip clip) {
		historicalPlayerService = ServiceFactory.getHistoricalPlayerService(clip);
		historicalPlayerService.reset();
		historicalPlayerService.setPlayingClip(clip);
		historicalPlayerService.setListener(this);
	}

	private void initRootLayoutView() {
		rootLayoutView = (ViewGroup) getLayoutInflater().inflate(R.layout.historical_movie_player, null);
	}

	public HistoricalPlayerService getHistoricalPlayerService() {
		return historicalPlayerService;
	}

	public HistoricalPlayerLoadingService getHistoricalPlayerLoadingService() {
		return historicalPlayerLoadingService;
	}

	@Override
	public void errorLoadingMedia() {
		Log.i(TAG, "error");
		handleLoadingError();
	}

	/**
	 * The toast goes through the default handler, so this also works when called off the UI
	 * thread; close then finishes the activity.
	 */
	private void handleLoadingError() {
		getDefaultHandler().sendMakeTextToastMsg(R.string.clip_downloading_error, Toast.LENGTH_SHORT);
		onCloseButtonPress();
	}

	public void onNextButtonPress() {
		Log.i(TAG, "next button pressed");
		// Unlike previous, the activity is finished before the timer is reset.
		goToNext();
		resetTimer();
	}

	public void onPlayPauseButtonPress() {
		historicalPlayerService.playOrPause();
		resetTimer();
	}

	public void onPreviousButtonPress() {
		Log.i(TAG, "prev button pressed");
		resetTimer();
		goToPrevious();
	}

	/**
	 * Playback is paused, if it is running, so the position does not move while the user drags.
	 */
	public void onSeekBarDraggingBegin() {
		if(historicalPlayerService.isPlaying()){
			historicalPlayerService.playOrPause();
		}
		resetTimer();
	}

	/**
	 * progress is in the seek bar's units, whose maximum comes from the service's getMaxPosition.
	 */
	public void onSeekBarChange(int progress) {
		historicalPlayerService.seekToPosition(progress);
		resetTimer();
	}
	
	public void onSeekBarDraggingEnd(){
		resetTimer();
	}

	public void onCloseButtonPress() {
		close();
	}

	public void onPlayerAreaTapped() {
		togglePlayerAppearance();
	}

	
	private void togglePlayerAppearance() {
		Log.i(TAG, "Toggling player appearance");
		if(playerIsShowing){
			hidePlayerAnimated();
		}
		else{
			showPlayerAnimated();
		}
	}

	private void goToNext() {
		Intent dataIntent = new Intent();
		dataIntent.putExtra(GO_TO_PARAM, GO_TO_NEXT);
		activity.setResult(Activity.RESULT_OK, dataIntent);
		activity.finish();
	}
	
	private void goToPrevious() {
		Intent dataIntent = new Intent();
		dataIntent.putExtra(GO_TO_PARAM, GO_TO_PREVIOUS);
		activity.setResult(Activity.RESULT_OK, dataIntent);
		activity.finish();
	}

	/**
	 * Unlike next and previous, this result carries no intent, so the caller sees RESULT_OK
	 * without GO_TO_PARAM.
	 */
	public void close() {
		// The service is still null when setting up failed before it was assigned.
		if (historicalPlayerService != null)
			historicalPlayerService.reset();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/**
	 * Pending hide tasks are cancelled first, so a queued fade-out does not cut the fade-in short.
	 * This is called from the tap toggle and from movieReachedEnd.
	 */
	private void showPlayerAnimated() {
		resetTimer();
		if (!playerIsShowing) {
			RelativeLayout playerArea = (RelativeLayout) activity.findViewById(R.id.playerLayout);
			playerArea.startAnimation(playerFadeInAnimation);
			playerIsShowing = true;
		}
	}
	
	/**
	 * Sets the controls' visibility directly, with no animation and without changing
	 * playerIsShowing.
	 */
	public void showPlayer(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((RelativeLayout) activity.findViewById(R.id.playerLayout)).setVisibility(RelativeLayout.VISIBLE);
			}
		});
		scheduleTimerIfNeeded();
	}

	/**
	 * The outer check avoids posting needlessly. Two timer tasks, or a timer task and a tap, can
	 * both pass it before either runs, hence the inner check.
	 */
	private void hidePlayerAnimated() {
		if (playerIsShowing) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Another hide task, or a tap, may have run first.
					if (!playerIsShowing) return;
					RelativeLayout playerArea = (RelativeLayout) activity.findViewById(R.id.playerLayout);
					playerArea.startAnimation(playerFadeOutAnimation);
					playerIsShowing = false;
				}
			});
		}
	}
	
	public void hidePlayer(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((RelativeLayout)activity.findViewById(R.id.playerLayout)).setVisibility(RelativeLayout.INVISIBLE);
			}
		});
	}

	/**
	 * Callbacks arriving after isActive() turns false are ignored.
	 */
	@Override
	public void playStateChanged(final boolean isPlaying) {
		if(!isActive()) return;
		if(mediaIsAutoPlayingAndHasNotPlayedYet){
			prepareViewForStartOfPlay();
		}
		if(isPlaying){
			scheduleTimerIfNeeded();
		}
		changePlayButtonImageTo(isPlaying);
	}

	private void changePlayButtonImageTo(final boolean isPlaying) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The pause icon is shown while playing and the play icon while paused.
				final int resource = isPlaying ? R.drawable.moviepause : R.drawable.movieplay;
				Log.i(TAG, "will change playButton");
				playButton.setBackgroundResource(resource);
			}
		});
	}

	@Override
	public void updateProgress(final int currentPosition, final int maxPosition, final boolean updateTime) {
		if(!isActive()) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run(){
				final HistoricalPlayerService thisService = historicalPlayerService;
				seekBar.setProgress(currentPosition);
				if(updateTime) {
                    // Both values are in seconds. Example: max 45 and current 12 show "00:12" and
                    // "-00:33".
                    final int currentTime = thisService.getCurrentTimeInSeconds();
                    final int maxTime = thisService.getMaxTimeInSeconds();
                    final int remainingTime = maxTime - currentTime;
                    HistoricalPlayerViewController.this.remainingTime.setText("-" + intToTimeString(remainingTime));
                    playingTime.setText(intToTimeString(currentTime));
                }
			}

		});
	}
	
	/**
	 * The seconds are padded to two digits behind a fixed "00:" prefix, so 7 gives "00:07".
	 */
	private String intToTimeString(int currentTime) {
		return String.format("00:%02d", currentTime );
	}

	/**
	 * MPEG media gets the absolute path of its named file in app storage, and playback is expected
	 * to start on its own; the first playStateChanged then reveals the controls. Other media gets
	 * the files directory path, and the controls are shown and playback started here. Any
	 * Throwable in that branch shows the error toast and closes.
	 */
	@Override
	public void mediaLoaded(HistoricalPlayerMedia loadedMedia) {
		if(!isActive()) return;
		// The playing view is given to the service before the media; getPlayingView picks the
		// mpegMedia view for an MPEG service and the tap area otherwise.
		historicalPlayerService.setPlayingView(getPlayingView());
		if(loadedMedia instanceof MpegHistoricalPlayerMedia){
			mediaIsAutoPlayingAndHasNotPlayedYet = true;
			MpegHistoricalPlayerMedia playerMedia = (MpegHistoricalPlayerMedia) loadedMedia;
			String mediaFilePath = activity.getFileStreamPath(playerMedia.getFileName()).getAbsolutePath();
			historicalPlayerService.setPlayingMedia(loadedMedia, mediaFilePath);
		}
		else{
			try{
				String loadedMediaPath = activity.getFilesDir().getAbsolutePath();
				historicalPlayerService.setPlayingMedia(loadedMedia, loadedMediaPath);
				prepareViewForStartOfPlay();
				historicalPlayerService.playOrPause();
			}
			catch(Throwable e){
				handleLoadingError();
			}
		}
	}

	private void prepareViewForStartOfPlay() {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final ViewGroup rootView = rootLayoutView;
				rootView.removeView(rootView.findViewById(R.id.progressBarArea));
				final HistoricalPlayerService thisService = historicalPlayerService;
				// Setting the maximum from the service keeps updateProgress positions in the same
				// scale as the seek bar.
				seekBar.setMax(thisService.getMaxPosition());
				View seekBarArea = rootView.findViewById(R.id.seekBarArea);
				seekBarArea.setVisibility(View.VISIBLE);
				View buttonsArea = rootView.findViewById(R.id.buttonsArea);
				buttonsArea.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void movieReachedEnd() {
		if(!isActive()) return;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showPlayerAnimated();
			}
		});
	}

	@Override
	public View getPlayingView() {
		return historicalPlayerService instanceof MpegHistoricalPlayerService ? rootLayoutView.findViewById(R.id.mpegMedia) 
																			  : rootLayoutView.findViewById(R.id.historicalPlayerClickArea);
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Resetting the service and removing both listeners stops service callbacks from reaching
		// this controller after destroy.
		// Either service is still null when setting up failed before it was assigned.
		if (historicalPlayerService != null) historicalPlayerService.reset();
		if (historicalPlayerLoadingService != null) historicalPlayerLoadingService.removeHistoricalPlayerLoadingServiceListener(this);
		if (historicalPlayerService != null) historicalPlayerService.removeListener(this);
		mediaIsAutoPlayingAndHasNotPlayedYet = false;
		// Cancelling drops any queued hide task, so none posts to the destroyed activity.
		if (playerOnScreenTimer != null) {
			playerOnScreenTimer.cancel();
			playerOnScreenTimer = null;
		}
	}

	@Override
	public void executeTaskOnUIThread(Runnable task) {
		activity.runOnUiThread(task);
	}

}
