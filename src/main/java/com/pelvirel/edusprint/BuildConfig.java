package com.pelvirel.edusprint;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvirel.edusprint.gea";
  public static final String BUILD_TYPE = "signrelease";
  public static final String FLAVOR = "EdusprintGEA";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "33";
}
