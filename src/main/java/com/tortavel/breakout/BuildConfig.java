package com.tortavel.breakout;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tortavel.oversea.breakout";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "micaOversea";
  public static final int VERSION_CODE = 30004029;
  public static final String VERSION_NAME = "0.5.8";
  public static final String UNITY_CHANNEL = "micaOversea";
}
