package com.fenlara.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.bravofly.guide.rome";
  public final static String BUILD_TYPE = "config";
  public final static String FLAVOR = "";
  public final static int VERSION_CODE = 306629347;
  public final static String VERSION_NAME = "v2.0.6b629347";
}
