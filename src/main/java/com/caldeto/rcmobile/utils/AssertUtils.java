/*
 * Throws IllegalStateException naming the value when it is null, a blank string (empty or
 * whitespace only), or an empty collection; any other object passes.
 */
package com.caldeto.rcmobile.utils;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;

public class AssertUtils
{
  public static void assertNotEmpty(String objectName, Object objectValue)
  {
    boolean empty = false;
    if(objectValue instanceof String)
      empty = StringUtils.isBlank((String)objectValue);
    else
    if(objectValue instanceof Collection)
      empty = ((Collection<?>)objectValue).isEmpty();
    else
    if(objectValue == null)
      empty = true;
    if(empty)
      throw new IllegalStateException(String.format("'%s' should not be empty.", objectName));
  }
}
