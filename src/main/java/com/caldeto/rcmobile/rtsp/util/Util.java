/*
 * Decides whether the device's primary ABI can play RTSP streams, based on the last digit found in
 * Build.CPU_ABI.
 */
package com.caldeto.rcmobile.rtsp.util;

import android.os.Build;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Util
{
  public static final String[] RTSPMethods = {"OPTIONS", "DESCRIBE", "SETUP", "PLAY"};

  public static final boolean currentDeviceSupportsRTSP()
  {
    // The last digit is the ARM version: 7 in "armeabi-v7a", 8 in "arm64-v8a".
    Matcher matcher = Pattern.compile("\\d(?=\\D*$)").matcher(Build.CPU_ABI);
    if(matcher.find())
    {
      int armVersion = Integer.parseInt(matcher.group());
      // An ARM ABI passes only at version 7 or above: "armeabi-v7a" gives 7 and passes. Any
      // non-ARM ABI that contains a digit, such as "x86", passes as well.
      return !isArm() || armVersion >= 7;
    }
    // An ABI with no digit at all, such as plain "armeabi", is rejected.
    return false;
  }

  private static final boolean isArm()
  {
    boolean arm = Build.CPU_ABI.contains("arm") || Build.CPU_ABI.contains("Arm");
    Log.e("CPUTest", "isArm " + arm);
    return arm;
  }

}
