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
    boolean flag = true;
    // The last digit is the ARM version: 7 in "armeabi-v7a", 8 in "arm64-v8a".
    Matcher matcher = Pattern.compile("\\d(?=\\D*$)").matcher(Build.CPU_ABI);
    if(matcher.find())
    {
      int i = Integer.parseInt(matcher.group());
      if(!isArm() || i >= 7)
        flag = true;
      else
        flag = false;
    } else
    {
      flag = false;
    }
    return flag;
  }

  private static final boolean isArm()
  {
    boolean flag;
    if(Build.CPU_ABI.contains("arm") || Build.CPU_ABI.contains("Arm"))
      flag = true;
    else
      flag = false;
    Log.e("CPUTest", (new StringBuilder()).append("isArm ").append(flag).toString());
    return flag;
  }

}
