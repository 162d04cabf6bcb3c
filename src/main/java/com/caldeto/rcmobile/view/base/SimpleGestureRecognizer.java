/*
 * Sorts GestureDetector callbacks into swipes, double taps and confirmed single taps, and forwards
 * them to optional handlers set through the setters. Each forward follows the same protocol: a
 * before call that can veto, the event call, then an after call in a finally block, so cleanup
 * runs even when the event call throws. Every callback returns true, marking the event as consumed
 * whether or not a handler is set.
 */
package com.caldeto.rcmobile.view.base;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SimpleGestureRecognizer extends
		GestureDetector.SimpleOnGestureListener {

	/**
	 * Minimum distance in pixels along one axis, compared with the start-to-end difference of the
	 * two events.
	 */
	private static final int DEFAULT_SWIPE_MIN_DISTANCE = 70;

	/**
	 * Minimum speed in pixels per second; either axis exceeding it qualifies the fling.
	 */
	private static final int DEFAULT_SWIPE_MIN_VELOCITY = 200;

	private ISwipeGestureHandler swipeGestureHandler;

	private IDoubleTapHandler doubleTapHandler;

	private ISingleTapHandler singleTapHandler;

	public SimpleGestureRecognizer() {

	}

	public void setSwipeGestureListener(
			ISwipeGestureHandler swipeGestureListener) {
		this.swipeGestureHandler = swipeGestureListener;
	}

	public void setDoubleTapListener(
			IDoubleTapHandler doubleTapListener) {
		this.doubleTapHandler = doubleTapListener;
	}

	public void setSingleTapListener(
			ISingleTapHandler singleTapListener) {
		this.singleTapHandler = singleTapListener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Log.i("CaldeTo", "onFling");
		// Leftward because x decreases: a start x of 300 and an end x of 200 give 100 > 70.
		boolean horizontalSwipeHasOccurred = e1.getX() - e2.getX() > DEFAULT_SWIPE_MIN_DISTANCE;
		boolean horizontalReverseSwipeHasOccurred = e2.getX() - e1.getX() > DEFAULT_SWIPE_MIN_DISTANCE;
		boolean verticalReverseSwipeHasOccurred = e2.getY() - e1.getY() > DEFAULT_SWIPE_MIN_DISTANCE;
		// Upward, since screen y grows downward.
		boolean verticalSwipeHasOccurred = e1.getY() - e2.getY() > DEFAULT_SWIPE_MIN_DISTANCE;
		
		final boolean velocityThresholdReached = Math.abs(velocityX) > DEFAULT_SWIPE_MIN_VELOCITY
				|| Math.abs(velocityY) > DEFAULT_SWIPE_MIN_VELOCITY;

		// Only one axis needs the speed, so a fast fling shorter than 70 pixels on both axes still
		// runs the before and after calls but reports no direction.
		if (velocityThresholdReached && swipeGestureHandler != null) {
			try {
				if (this.swipeGestureHandler.beforeSwipeOccurrence()) {
					// Diagonals are tested first, so a fling moving 100 up and 100 left reports
					// upLeft and never up or left alone.
					if (verticalSwipeHasOccurred
							&& horizontalSwipeHasOccurred) {
						this.swipeGestureHandler.upLeftSwipeHasOccurred();

					} else if (verticalSwipeHasOccurred
							&& horizontalReverseSwipeHasOccurred) {
						this.swipeGestureHandler.upRightSwipeHasOccurred();

					} else if (verticalReverseSwipeHasOccurred
							&& horizontalSwipeHasOccurred) {
						this.swipeGestureHandler.downLeftSwipeHasOccurred();

					} else if (verticalReverseSwipeHasOccurred
							&& horizontalReverseSwipeHasOccurred) {
						this.swipeGestureHandler.downRightSwipeHasOccurred();

					} else if (verticalSwipeHasOccurred) {
						this.swipeGestureHandler.upSwipeHasOccurred();

					} else if (verticalReverseSwipeHasOccurred) {
						this.swipeGestureHandler.downSwipeHasOccurred();

					} else if (horizontalSwipeHasOccurred) {
						this.swipeGestureHandler.leftSwipeHasOccurred();

					} else if (horizontalReverseSwipeHasOccurred) {
						this.swipeGestureHandler.rightSwipeHasOccurred();
					}
				}
			} finally {
				this.swipeGestureHandler.afterSwipeOccurrence();
			}
		}
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.i("CaldeTo", "onDoubleTap");
		if (doubleTapHandler != null) {
			try {
				if (this.doubleTapHandler.beforeDoubleTapOccurrence(e)) {
					this.doubleTapHandler.doubleTapHasOccurred(e);
				}
			} finally {
				this.doubleTapHandler.afterDoubleTapOccurrence();
			}
		}
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.i("CaldeTo", "onSingleTapConfirmed");
		if (singleTapHandler != null) {
			try {
				if (this.singleTapHandler.beforeSingleTapOccurrence()) {
					this.singleTapHandler.singleTapHasOccurred(e);
				}
			} finally {
				this.singleTapHandler.afterSingleTapOccurrence();
			}
		}
		return true;
	}
}
