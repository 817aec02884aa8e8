package com.norribex.ir.file.imagepro;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.conrad.ir.file.imagepro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ConradApk";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "2.2.1";
}
