/*
 * Runs one one-shot inactivity countdown. Unless it is renewed, the countdown flags expiry after
 * MAX_INACTIVITY_TIME milliseconds and notifies the registered view controller. keepAlive cancels
 * any pending timer and schedules a fresh one, so each call restarts the countdown; finish cancels
 * it and marks the service finished. Timer state is changed under the object's monitor. Each task
 * keeps a reference to its own Timer, so a firing from a replaced timer can be recognised and
 * ignored.
 */
package com.caldeto.rcmobile.service.base;

import android.util.Log;

import com.caldeto.rcmobile.view.base.InactivityTimerViewController;

import java.util.Timer;
import java.util.TimerTask;

public class InactivityTimerService
{

  private InactivityTimerViewController viewController;
  private boolean finished;
  private Timer inactivityTimer;
  /**
   * Countdown length in milliseconds; 240000 is four minutes. Because the field is public and
   * static, a change affects every timer scheduled afterwards.
   */
  public static int MAX_INACTIVITY_TIME = 240000;
  private boolean timeHasExpired;

  public void setViewController(InactivityTimerViewController viewController)
  {
    this.viewController = viewController;
  }

  public void keepAlive()
  {
    Log.i("CaldeTo", "Executing method keepAlive() in InactivityTimerService");
    synchronized(this)
    {
      pause();
      start();
    }
  }

  public boolean isTimeExpired()
  {
    Log.i("CaldeTo", "Executing method isTimeExpired() in InactivityTimerService");
    synchronized(this)
    {
      return timeHasExpired;
    }
  }

  public void finish()
  {
    Log.i("CaldeTo", "Executing method finish() in InactivityTimerService");
    synchronized(this)
    {
      finished = true;
      pause();
    }
  }

  public boolean isFinished()
  {
    return finished;
  }

  private void start()
  {
    // A running timer is left alone. keepAlive calls pause first, so on that path a new timer is
    // created here.
    if(inactivityTimer != null)
      return;
    timeHasExpired = false;
    final Timer timer = new Timer();
    inactivityTimer = timer;
    inactivityTimer.schedule(new TimerTask()
    {
      public void run()
      {
          expire(timer);
      }
    }, MAX_INACTIVITY_TIME);
  }

  private void pause()
  {
    if(inactivityTimer != null)
    {
      inactivityTimer.cancel();
      inactivityTimer = null;
    }
  }

  private void expire(Timer timer)
  {
    Log.i("CaldeTo", "Executing method expire() in InactivityTimerService");
    synchronized(this)
    {
      // A keepAlive that ran while this task fired has already started another timer.
      if(finished || timer != inactivityTimer)
        return;
      inactivityTimer = null;
      timeHasExpired = true;
    }
    // This runs outside the lock, on the Timer's background thread, so the view controller is
    // called off the UI thread.
    if(viewController != null)
      viewController.doOnInactivityTimerExpired();
  }
}
