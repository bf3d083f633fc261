package com.pridalio.android.gamebase.push.fcm.buildconfig;

public final class BuildConfig {
  public static final String applicationId = "com.pridalio.android.gamebase.push.fcm";
  public static final String buildType = "release";
  public static final boolean debug = false;
  public static final String versionName = "2.65.1";
}
