/*
 * Builds the Android view and animation listeners for the historical player and forwards each
 * event to one HistoricalPlayerViewController. The constructor creates all six view listeners up
 * front. Callers fetch them through the getters and attach them to their views, and the setters
 * let a caller swap any of them. Each listener only forwards to the controller, so the player's
 * state lives there. The two animation getters return a fresh listener on each call, which shows
 * or hides the player when its animation ends.
 */
package com.caldeto.rcmobile.historical.service;

import android.view.View;
import android.view.animation.Animation;
import android.widget.SeekBar;

import com.caldeto.rcmobile.historical.view.HistoricalPlayerViewController;

public class HistoricalPlayerListenerManager {
	
	private View.OnClickListener doneListener;
	private SeekBar.OnSeekBarChangeListener seekBarListener;
	private View.OnClickListener playerAreaListener;
	private View.OnClickListener nextListener;
	private View.OnClickListener previousListener;
	private View.OnClickListener playPauseListener;
	
	/**
	 * Every listener calls into this controller. It is not checked for null here, so a null
	 * controller would fail only when an event fires.
	 */
	private HistoricalPlayerViewController viewController;
	
	/**
	 * Once construction finishes, every getter returns a listener unless a setter later replaces
	 * it.
	 */
	public HistoricalPlayerListenerManager(HistoricalPlayerViewController viewController) {
		this.viewController = viewController;
		initOnPlayPauseListener();
		initOnPreviousListener();
		initOnNextListener();
		initOnSeekBarChangedListener();
		initOnDoneButtonListener();
		initOnPlayerAreaTapListener();
	}
	
	///////////////////////////////~ View Events ~///////////////////////////////
	
	private void initOnPlayPauseListener() {
		setPlayPauseListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewController.onPlayPauseButtonPress();
			}
		});
	}

	private void initOnPreviousListener() {
		setPreviousListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewController.onPreviousButtonPress();
			}
		});
	}

	private void initOnNextListener() {
		setNextListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewController.onNextButtonPress();
			}
		});
	}

	/**
	 * Dragging is bracketed by onSeekBarDraggingBegin and onSeekBarDraggingEnd. Any
	 * onSeekBarChange calls fall between the two.
	 */
	private void initOnSeekBarChangedListener() {
		// Unlike the others, this listener is assigned directly rather than through its setter;
		// the result is the same.
		seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				viewController.onSeekBarDraggingEnd();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				viewController.onSeekBarDraggingBegin();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress changes made by code, such as while the clip plays, are ignored. Only
				// user drags reach the controller; without this check, setting the progress from
				// code would look like a seek.
				if (fromUser) {
					viewController.onSeekBarChange(progress);
				}
			}
		};
	}

	private void initOnDoneButtonListener() {
		 // The done button is wired to onCloseButtonPress on the controller.
		 setDoneListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewController.onCloseButtonPress();
			}
		});
	}
	
	private void initOnPlayerAreaTapListener() {
		 setPlayerAreaListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewController.onPlayerAreaTapped();
			}
		});
	}
	
	/**
	 * A setter only changes what later getter calls return; a view that already holds the old
	 * listener is not updated here.
	 */
	public void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
		this.seekBarListener = seekBarListener;
	}

	public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
		return seekBarListener;
	}

	public void setDoneListener(View.OnClickListener doneListener) {
		this.doneListener = doneListener;
	}

	public View.OnClickListener getDoneListener() {
		return doneListener;
	}

	public void setPlayerAreaListener(View.OnClickListener playerAreaListener) {
		this.playerAreaListener = playerAreaListener;
	}

	public View.OnClickListener getPlayerAreaListener() {
		return playerAreaListener;
	}

	public void setNextListener(View.OnClickListener nextListener) {
		this.nextListener = nextListener;
	}
	
	public View.OnClickListener getNextListener() {
		return nextListener;
	}
	
	public void setPreviousListener(View.OnClickListener previousListener) {
		this.previousListener = previousListener;
	}
	
	public View.OnClickListener getPreviousListener() {
		return previousListener;
	}
	
	public void setPlayPauseListener(View.OnClickListener playPauseListener) {
		this.playPauseListener = playPauseListener;
	}

	public View.OnClickListener getPlayPauseListener() {
		return playPauseListener;
	}
	
	///////////////////////////////~ Animation Events ~///////////////////////////////
	
	// hides the player once the fade-out ends
	public Animation.AnimationListener getFadeOutAnimation() {
		// A new listener object is built on every call; only the end of the fade-out does
		// anything.
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				viewController.hidePlayer();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
	}
	
	public Animation.AnimationListener getFadeInAnimationListener() {
		return new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The player is shown only once the fade-in has finished, not when it starts.
				viewController.showPlayer();
			}
		};
	}
	
}
