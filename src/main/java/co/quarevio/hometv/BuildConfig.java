package co.quarevio.hometv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.morescreens.prd_ott_eronet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd_ott_eronet";
  public static final int VERSION_CODE = 1215;
  public static final String VERSION_NAME = "1.2.1 HOME.TV TO GO";
}
