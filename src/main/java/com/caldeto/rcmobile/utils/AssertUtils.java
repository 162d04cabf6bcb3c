package com.caldeto.rcmobile.utils;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class AssertUtils
{

  public AssertUtils()
  {
  }

  public static void assertNotEmpty(String objectName, Object objectValue)
  {
    boolean flag = false;
    if(objectValue instanceof String)
      flag = StringUtils.isBlank((String)objectValue);
    else
    if(objectValue instanceof Collection)
      flag = ((Collection)objectValue).isEmpty();
    else
    if(objectValue == null)
      flag = true;
    if(flag)
      throw new IllegalStateException(String.format("'%s' should not be empty.", new Object[] {
        objectName
      }));
    else
      return;
  }
}
