/*
 * Holds the app's push-message permission name as a constant.
 */
package com.lorsanex.cloudread;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lorsanex.cloudread.permission.JPUSH_MESSAGE";
  }
}
