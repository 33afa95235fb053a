package com.bratetro.dynamic_feature;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bratetro.walkingball";
  public static final String BUILD_TYPE = "release";
}
