/*
 * Single-tap callbacks for SimpleGestureRecognizer; unlike the double-tap guard, this guard
 * receives no event.
 */
package com.caldeto.rcmobile.view.base;

import android.view.MotionEvent;

public interface ISingleTapHandler {
	
	public boolean beforeSingleTapOccurrence();
	
	public void singleTapHasOccurred(MotionEvent e);
	
	public void afterSingleTapOccurrence();
}
