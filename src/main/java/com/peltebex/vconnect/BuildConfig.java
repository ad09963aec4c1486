package com.peltebex.vconnect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.peltebex.vconnect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 14849425;
  public static final String VERSION_NAME = "1.55.0";
  public static final boolean LIBRE_BUILD = false;
  public static final boolean GOOGLE_SERVICES_ENABLED = true;
  public static final String CALLSTAT_ALLOW_EVENT = "allowEventList,processedStats,stats";
  public static final String CALLSTAT_CONFIG_STAT = "https://stats.example/v1/apps";
  public static final String CALLSTAT_CONFIG_URL = "https://stats.example/v1/apps";
  public static final String CALLSTAT_AUTH_SERVICE = "https://stats.example/v1/";
  public static final String CALLSTAT_CALLECTOR = "https://stats.example/v1/";
  public static final String CALLSTAT_EVENTS = "https://stats.example/v1/apps";
  public static final String CALLSTAT_MIN_INTERVALS = "50000";
  public static final String CALLSTAT_MAX_INTERVALS = "60000";
  public static final String CALLSTAT_CONFERENCE_BASE_URL = "https://stats.example/v1/apps";
  public static final String LOGIN_URL = "https://auth.example/auth/realms/app/protocol/openid-connect/auth?response_type=code&scope=openid+profile";
  public static final String LOGOUT_URL = "https://auth.example/auth/realms/app/protocol/openid-connect/logout";
  public static final String REFRESH_TOKEN_URL = "https://auth.example/auth/realms/app/protocol/openid-connect/token";
  public static final String LOGIN_URL_OIDC = "https://oidc-proxy.example/";
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String REDIRECT_URI = "https://conference.example/";
  public static final String KEYCLOAK_URL = "https://auth.example/auth/realms/app/protocol/openid-connect/";
  public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
  public static final String SUBSCRIBER_URL = "https://api.example/subscriber/v1/token";
  public static final String CONFERENCE_HOST = "https://conference.example/";
  public static final String TEST = "PROD";
  public static final String ACC_DELETE = "https://subscriber-api.example/v1/request/delete/account";
  public static final String SUPPORT_MOBILE_SERVICE = "google";
}
