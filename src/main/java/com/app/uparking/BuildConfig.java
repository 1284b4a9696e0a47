package com.app.uparking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.app.uparking";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL_DOMAIN = "https://api.service.example/api/";
  public static final int VERSION_CODE = 304;
  public static final String VERSION_NAME = "1.2024.0401.1";
}
