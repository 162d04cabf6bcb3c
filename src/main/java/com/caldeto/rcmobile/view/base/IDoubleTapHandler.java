/*
 * Double-tap callbacks for SimpleGestureRecognizer: a guard, the tap itself, then cleanup run in a
 * finally block.
 */
package com.caldeto.rcmobile.view.base;

import android.view.MotionEvent;

public interface IDoubleTapHandler {
	
	public boolean beforeDoubleTapOccurrence(MotionEvent e);
	
	public void doubleTapHasOccurred(MotionEvent e);
	
	public void afterDoubleTapOccurrence();
}
