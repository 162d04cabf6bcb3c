/*
 * Swipe callbacks for SimpleGestureRecognizer: a guard, then at most one of eight direction
 * methods per fling, then a cleanup call made in a finally block.
 */
package com.caldeto.rcmobile.view.base;

public interface ISwipeGestureHandler {
	
	public boolean beforeSwipeOccurrence();
	
	public void leftSwipeHasOccurred();
	
	public void rightSwipeHasOccurred();
	
	public void upSwipeHasOccurred();
	
	public void downSwipeHasOccurred();
	
	public void upRightSwipeHasOccurred();
	
	public void upLeftSwipeHasOccurred();
	
	public void downRightSwipeHasOccurred();
	
	public void downLeftSwipeHasOccurred();
	
	public void afterSwipeOccurrence();
}
