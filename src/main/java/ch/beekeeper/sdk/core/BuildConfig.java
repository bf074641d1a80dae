package ch.beekeeper.sdk.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ch.beekeeper.sdk.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 42000100;
  public static final String VERSION_NAME = "4.20.0b100";
  public static final String DATABASE_NAME = "RELEASE_DATABASE";
}
