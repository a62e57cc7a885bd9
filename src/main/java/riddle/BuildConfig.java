package riddle;

public final class BuildConfig {

  public static final String flavor = "";

  public static final String buildType = "release";

  public static final boolean debug = false;
}
