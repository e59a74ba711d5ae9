/*
 * Utility.updateTokenValidator calls exactly one of these per check, chosen by the stored expiry:
 * renew the token, run the pending call, or report an expired session.
 */
package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.content.Context;
import android.view.View;

public interface TokenSessionManager {
    void updateAccessToken(View view, Context context, String callbackValue);
    void callTargetAsyncTask(View view, String callbackValue);
    void showDialogueOnSessionExpire(View view, Context context);
}
