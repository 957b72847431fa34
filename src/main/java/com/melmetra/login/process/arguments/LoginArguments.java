package com.melmetra.login.process.arguments;

public class LoginArguments {
  public static final String SERVER_URL_ARG = "-h";
  public static final String USER_ARG = "-u";
  public static final String PASSWORD_ARG = "-p";
  public static final String TOKEN_ARG = "-t";
  public static final String AUTOLOGIN_ARG = "-autologin";

  public static final String DEV_ARG = "-dev";

  private final String serverURL;
  private final String user;
  private final String password;
  private final String token;
  private final boolean autoLogin;
  private final boolean devMode;

  private LoginArguments(String serverURL, String user, String password,
                         String token, boolean autoLogin,
                         boolean devMode) {
    this.serverURL = serverURL;
    this.user = user;
    this.password = password;
    this.token = token;
    this.autoLogin = autoLogin;
    this.devMode = devMode;
  }

  /*
   * The order of arguments is:
   * - server url
   * - user
   * - password
   * - autologin (4th argument which is always '-autologin')
   * - optional key value arguments '-h <server url>' or '-u <user>'  or '-p <password> or -t <token>'
   *
   * If the named argument is not part of the arguments then it checks if an
   * argument is provided by position + if autologin is given.
   */
  public static LoginArguments create(final String[] args, final LoggerFacade logger) {
    // Positional values count only while no key appears at or before them, so "-u bob" is never
    // read as server url and user.
    String serverURL = args.length >= 1 && !isKey(args[0]) ? trimNoVoid(args[0]) : null;
    String user = args.length >= 2 && !isKey(args[1]) && !isKey(args[0]) ? trimNoVoid(args[1]) : null;
    String password = args.length >= 3 && !isKey(args[2]) && !isKey(args[1]) && !isKey(args[0]) ? trimNoVoid(args[2]) : null;
    // The fourth positional slot must hold exactly "-autologin"; the loop below also accepts it
    // anywhere.
    boolean autoLogin = args.length >= 4 ? AUTOLOGIN_ARG.equals(args[3]) : false;
    String token = null;
    boolean devMode = false;
    // Keyed values run after the positional pass, so "-h x" overrides a positional server url.
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
        case SERVER_URL_ARG:
          // The value is read from the next slot; a key given as the last argument has none.
          serverURL = valueAt(args, ++i);
          break;
        case USER_ARG:
          user = valueAt(args, ++i);
          break;
        case PASSWORD_ARG:
          password = valueAt(args, ++i);
          // Password and token exclude each other: whichever key comes later wins and clears the
          // other.
          token = null;
          break;
        case TOKEN_ARG:
          token = valueAt(args, ++i);
          password = null;
          break;
        case AUTOLOGIN_ARG:
          autoLogin = true;
          break;
        case DEV_ARG:
          devMode = true;
          break;
        default:
          // Unknown arguments and consumed values are skipped silently.
          break;
      }
    }

    if (logger.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder();
      sb.append("server url: ").append(serverURL).append(", ");
      sb.append("user: ").append(user).append(", ");
      // Secrets are logged only as present or null, never as their text.
      sb.append("password: ").append(password != null ? "password hidden!" : "null").append(", ");
      sb.append("token: ").append(token != null ? "token hidden!" : "null").append(", ");
      sb.append("autoLogin: ").append(autoLogin).append(", ");
      sb.append("devMode: ").append(devMode);
      logger.debug(sb.toString());
    }
    return new LoginArguments(serverURL, user, password, token, autoLogin, devMode);
  }

  /**
   * Trims the value and maps blank or whitespace-only text to null, so "  " counts as not given.
   */
  private static String trimNoVoid(String s) {
    if (s == null) {
      return s;
    }
    String ret = s.trim();
    if (ret.length() == 0) {
      return null;
    }
    return ret;
  }

  /**
   * The trimmed value at this index, or null past the last argument.
   */
  private static String valueAt(String[] args, int i) {
    return i < args.length ? trimNoVoid(args[i]) : null;
  }

  private static boolean isKey(String arg) {
    if (arg == null) {
      return false;
    }
    switch (arg) {
      case SERVER_URL_ARG:
      case USER_ARG:
      case PASSWORD_ARG:
      case TOKEN_ARG:
      case AUTOLOGIN_ARG:
      case DEV_ARG:
        return true;
      default:
        return false;
    }
  }

  public String getServerURL() {
    return serverURL;
  }

  public String getUser() {
    return user;
  }

  public String getPassword() {
    return password;
  }

  public String getToken() {
    return token;
  }

  public boolean isAutoLogin() {
    return autoLogin;
  }

  /**
   * Token mode depends only on a non-null token, which a later "-p" clears.
   */
  public boolean isUseToken() {
    return token != null;
  }

  public boolean isDevMode() {
    return devMode;
  }
}
