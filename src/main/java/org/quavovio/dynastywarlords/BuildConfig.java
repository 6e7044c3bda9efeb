package org.quavovio.dynastywarlords;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.quavovio.dynastywarlords";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.4.4";
  public static final int VERSION_CODE = 44;
}
