package com.lorsanex.cloudread;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
}
