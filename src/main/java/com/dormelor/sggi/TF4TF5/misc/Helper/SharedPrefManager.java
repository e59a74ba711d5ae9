/*
 * Keeps the user session in the private "user" SharedPreferences file behind static getters and
 * setters. getSharedPrefInstance(context) must run first. It caches the SharedPreferences in a
 * static field that all the other methods read, and the cache lasts for the life of the process.
 * When a key is missing, the getters return null for role and IDs, an empty string for tokens, FCM
 * token and language, 0 for the expiry and false for the login flag. logout clears the whole file
 * at once.
 */
package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    private static final String USER_PREF = "user";

    private static SharedPreferences sharedPreferences;

    private static SharedPrefManager sharedPref;

    private SharedPrefManager() {

    }

    public static SharedPreferences getSharedPrefInstance(Context context) {
        // Only the first call's context is used; later calls return the cached instance, whatever
        // context they pass.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static String getUserRole() {
        // Returns null until a "role" value has been saved, and again after logout.
        return sharedPreferences.getString("role", null);
    }
    public static String getUserEmpId() {
        return sharedPreferences.getString("EmployeeID", null);
    }
    public static String getUserSgId() {
        return sharedPreferences.getString("SGID", null);
    }
    public static String getAccessToken() {
        return sharedPreferences.getString("access_token","");
    }
    public static String getJWTAccessToken() {
        return sharedPreferences.getString("JWT_access_token","");
    }
    public static String getRefreshToken() {
        return sharedPreferences.getString("refresh_token","");
    }
    public static String getFcmToken() {
        return sharedPreferences.getString("fcmToken","");
    }

    public static boolean getLoginSession() {
        // Returns false until setLoginSession(true) has run, and again after logout.
        return sharedPreferences.getBoolean("isLoggedIn", false);
    }

    public static void setLoginSession(boolean loginSession) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isLoggedIn", loginSession);
        // apply queues the write and commit then writes it synchronously, so the flag is on disk
        // when this method returns.
        edit.apply();
        edit.commit();
    }
    public static boolean saveTokenDetails(String accessToken, String refreshToken) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("access_token", accessToken);
        edit.putString("refresh_token", refreshToken);
        edit.apply();
        edit.commit();
        // Always returns true; the boolean from commit is not passed on.
        return true;
    }
    public static boolean saveAccessToken(String accessToken) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("access_token", accessToken);
        edit.apply();
        edit.commit();
        return true;
    }

    public static Long getExpirationTime() {
        // Utility.updateTokenValidator compares this value with System.currentTimeMillis. A
        // missing value reads as 0, which is already past and leads to the session-expired path.
        return sharedPreferences.getLong("expires_in",0);
    }

    public static String getUserId() {
        // Reads the same "SGID" key as getUserSgId.
        return sharedPreferences.getString("SGID",null);
    }

    public static void setFcmToken(String fcmToken) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("fcmToken", fcmToken);
        edit.apply();
        edit.commit();
    }

    public static void setExpirationTime(Long expires_in) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // putLong unboxes the Long, so passing null throws a NullPointerException.
        edit.putLong("expires_in", expires_in);
        edit.apply();
        edit.commit();
    }
    public static void setJWTAccessToken(String accessToken) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("JWT_access_token", accessToken);
        edit.apply();
        edit.commit();
    }

    public static void logout() {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // clear removes every key in the file, including language and fcmToken, not only the
        // tokens and login flag.
        edit.clear();
        edit.commit();
    }

    public static String getLanguageSession() {
        // Returns an empty string when no language has been saved.
        return sharedPreferences.getString("language","");
    }

    public static void setLanguageSession(String language) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("language", language);
        edit.apply();
        edit.commit();
    }
}
