package com.zalvizo.app;

/**
 * Constantes do build Expo/RN (Android 1.0.0 / versionCode 39).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvizo.app";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.0";
  public static final int VERSION_CODE = 39;
  public static final String GIT_COMMIT = "08a2c6c97e155b62a0629e2bc92bb3eaf11d898d";
  public static final String REACT_NATIVE_RELEASE_LEVEL = "stable";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_EDGE_TO_EDGE_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
}
