/*
 * Keeps one lazily created instance of each application service in static fields, and returns that
 * same object on every later call. Player and loading services each come in two variants chosen by
 * the clip's isMpegType flag, and each variant is cached separately. MPEG and JPEG-sequence clips
 * therefore get different shared instances. release clears the cached references and then ends the
 * process with System.exit(0), so it shuts down the app rather than resetting the factory.
 */
package com.caldeto.rcmobile.service.base;

import android.util.Log;

import com.caldeto.rcmobile.bandwidthbalance.service.BandwidthBalancingService;
import com.caldeto.rcmobile.camera.service.CameraBrowserService;
import com.caldeto.rcmobile.camera.service.SnapshotSequenceCameraPlayerService;
import com.caldeto.rcmobile.historical.service.HistoricalPlayerLoadingService;
import com.caldeto.rcmobile.historical.service.HistoricalPlayerService;
import com.caldeto.rcmobile.historical.service.HistoricalService;
import com.caldeto.rcmobile.historical.service.JpegSequenceHistoricalPlayerLoadingService;
import com.caldeto.rcmobile.historical.service.JpegSequenceHistoricalPlayerService;
import com.caldeto.rcmobile.historical.service.MpegHistoricalPlayerLoadingService;
import com.caldeto.rcmobile.historical.service.MpegHistoricalPlayerService;
import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.main.service.PreferencesService;
import com.caldeto.rcmobile.model.Clip;

public class ServiceFactory
{

  /**
   * Nulling the references has little lasting effect, because the process exits right afterwards.
   */
  public static void release()
  {
    Log.i("CaldeTo", "Executing method release() in ServiceFactory");
    preferencesService = null;
    inactivityTimerService = null;
    locationService = null;
    historicalService = null;
    mpegHistoricalPlayerService = null;
    jpegSequenceHistoricalPlayerService = null;
    mpegHistoricalPlayerLoadingService = null;
    jpegSequenceHistoricalPlayerLoadingService = null;
    cameraBrowserService = null;
    cameraPlayerService = null;
    // Terminates the JVM with status 0; no code after a call to release runs.
    System.exit(0);
  }

  public static PreferencesService getPreferencesService()
  {
    // The first call creates the instance and every later call returns that same object, so any
    // state set on it is shared across the app.
    if(preferencesService == null)
      preferencesService = new PreferencesService();
    return preferencesService;
  }

  public static InactivityTimerService getInactivityTimerService()
  {
    // The timer service is shared, so a keepAlive from any caller restarts the same countdown.
    if(inactivityTimerService == null)
      inactivityTimerService = new InactivityTimerService();
    return inactivityTimerService;
  }

  public static LocationService getLocationService()
  {
    if(locationService == null)
      locationService = new LocationService();
    return locationService;
  }

  public static HistoricalService getHistoricalService()
  {
    if(historicalService == null)
      historicalService = new HistoricalService();
    return historicalService;
  }

  /**
   * clip must be non-null. isMpegType selects the MPEG player, otherwise the JPEG-sequence player;
   * both are returned as the common HistoricalPlayerService type.
   */
  public static HistoricalPlayerService getHistoricalPlayerService(Clip clip)
  {
    if(clip.isMpegType())
    {
      if(mpegHistoricalPlayerService == null)
        mpegHistoricalPlayerService = new MpegHistoricalPlayerService();
      return mpegHistoricalPlayerService;
    } else
    {
      if(jpegSequenceHistoricalPlayerService == null)
        jpegSequenceHistoricalPlayerService = new JpegSequenceHistoricalPlayerService();
      return jpegSequenceHistoricalPlayerService;
    }
  }

  /**
   * Uses the same MPEG-versus-JPEG-sequence choice as the player getter, but each loading service
   * is cached in its own field.
   */
  public static HistoricalPlayerLoadingService getHistoricalPlayerLoadingService(Clip clip)
  {
    if(clip.isMpegType())
    {
      if(mpegHistoricalPlayerLoadingService == null)
        mpegHistoricalPlayerLoadingService = new MpegHistoricalPlayerLoadingService();
      return mpegHistoricalPlayerLoadingService;
    } else
    {
      if(jpegSequenceHistoricalPlayerLoadingService == null)
        jpegSequenceHistoricalPlayerLoadingService = new JpegSequenceHistoricalPlayerLoadingService();
      return jpegSequenceHistoricalPlayerLoadingService;
    }
  }

  public static CameraBrowserService getCameraBrowserService()
  {
    if(cameraBrowserService == null)
      cameraBrowserService = new CameraBrowserService();
    return cameraBrowserService;
  }

  /**
   * Always returns the snapshot-sequence implementation; no clip type is consulted here.
   */
  public static SnapshotSequenceCameraPlayerService getCameraPlayerService()
  {
    if(cameraPlayerService == null)
      cameraPlayerService = new SnapshotSequenceCameraPlayerService();
    return cameraPlayerService;
  }

  public static BandwidthBalancingService getBandwidthBalancingService()
  {
    if(bandwidthBalancingService == null)
      bandwidthBalancingService = new BandwidthBalancingService();
    return bandwidthBalancingService;
  }

  /**
   * Each field stays null until its getter is first called.
   */
  private static PreferencesService preferencesService;
  private static InactivityTimerService inactivityTimerService;
  private static LocationService locationService;
  private static HistoricalService historicalService;
  private static MpegHistoricalPlayerService mpegHistoricalPlayerService;
  private static JpegSequenceHistoricalPlayerService jpegSequenceHistoricalPlayerService;
  private static MpegHistoricalPlayerLoadingService mpegHistoricalPlayerLoadingService;
  private static JpegSequenceHistoricalPlayerLoadingService jpegSequenceHistoricalPlayerLoadingService;
  private static CameraBrowserService cameraBrowserService;
  private static SnapshotSequenceCameraPlayerService cameraPlayerService;
  private static BandwidthBalancingService bandwidthBalancingService;
}
