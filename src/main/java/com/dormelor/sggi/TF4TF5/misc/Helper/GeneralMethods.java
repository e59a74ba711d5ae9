package com.dormelor.sggi.TF4TF5.misc.Helper;

/**
 * Service addresses. url and TOKEN_BASE_URL are read from system properties, with defaults.
 */
public class GeneralMethods {
    // JSON service; callers append "/MethodName", so no trailing slash.
    public static String url = System.getProperty("tf45.url", "https://services.example/TF45API/api/tfx");
    // Sign-in service; its token address is TOKEN_BASE_URL + ACCESS_TOKEN.
    public static String TOKEN_BASE_URL = System.getProperty("tf45.token.url", "https://sso.services.example");
    /**
     * Starts with a slash, so TOKEN_BASE_URL must end without one or the address gets a double
     * slash.
     */
    public static final String ACCESS_TOKEN = "/connect/token";
}
