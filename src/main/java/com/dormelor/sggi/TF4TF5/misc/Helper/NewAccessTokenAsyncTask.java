package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.content.Context;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Renews the access token with the stored refresh token at the sign-in service, then resumes the
 * caller's request through callTargetAsyncTask with the same callbackValue. A refused or failed renewal
 * shows the caller's session-expired dialogue instead.
 */
public class NewAccessTokenAsyncTask {

    /**
     * view may be null. callbackValue is the value the caller gave updateTokenValidator, handed back unchanged.
     */
    public static void getNewAccessToken(final View view, final Context context, final TokenSessionManager manager, final String callbackValue) {
        // Runs before the static getters below, which read the preferences it sets up.
        SharedPrefManager.getSharedPrefInstance(context);
        try {
            // Form body for the refresh_token grant. The refresh token is URL-encoded so reserved
            // characters in it survive. A null refresh token makes encode throw, and the outer
            // catch handles it.
            String postData = "grant_type=" + "refresh_token" + "&client_id=" + "YOUR_CLIENT_ID" + "&client_secret=" + "YOUR_CLIENT_SECRET" + "&refresh_token=" + URLEncoder.encode(SharedPrefManager.getRefreshToken(), "UTF-8");
            new HttpAsyncTaskPostSSOToken(new HttpAsyncTaskPostSSOToken.AsyncResponse() {
                @Override
                public void processFinish(String result) {
                    boolean renewed = false;
                    try {
                        // "" means unreachable or a 5xx answer. A 4xx error body has no
                        // access_token. Both end in the session-expired dialogue.
                        if (result.length() > 0) {
                            JSONObject objJsonData = new JSONObject(result);
                            if (objJsonData.has("access_token")) {
                                // Nothing is stored until expires_in has been read. If it is
                                // missing, getLong throws and the old token stays in place.
                                String accessToken = objJsonData.getString("access_token");
                                // expires_in is in seconds; the expiry is stored in ms, as at sign-in.
                                long expirationTime = System.currentTimeMillis() + objJsonData.getLong("expires_in") * 1000;
                                SharedPrefManager.setJWTAccessToken(accessToken);
                                // A reply without a new refresh_token keeps the stored one.
                                SharedPrefManager.saveTokenDetails(accessToken, objJsonData.optString("refresh_token", SharedPrefManager.getRefreshToken()));
                                SharedPrefManager.setExpirationTime(expirationTime);
                                renewed = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (renewed) {
                        manager.callTargetAsyncTask(view, callbackValue);
                    } else {
                        manager.showDialogueOnSessionExpire(view, context);
                    }
                }
            }).execute(GeneralMethods.TOKEN_BASE_URL + GeneralMethods.ACCESS_TOKEN, postData, "");
        } catch (Exception e) {
            // Reached when the request can't be built, e.g. with a null refresh token. The
            // dialogue then shows at once.
            e.printStackTrace();
            manager.showDialogueOnSessionExpire(view, context);
        }
    }
}
