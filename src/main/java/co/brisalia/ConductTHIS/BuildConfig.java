package co.brisalia.ConductTHIS;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "co.brisalia.ConductTHIS";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 154;
  public static final String VERSION_NAME = "4.4.95";
}
