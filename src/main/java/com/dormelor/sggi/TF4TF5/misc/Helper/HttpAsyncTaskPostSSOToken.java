package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.os.AsyncTask;

import org.json.JSONException;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * POSTs a form body to the sign-in service (a non-empty token goes as a bearer token) and hands
 * the reply body to the delegate on the main thread. A 4xx error body (e.g. error_description) is
 * handed back too; "" when the service can't be reached or answers 5xx.
 */
public class HttpAsyncTaskPostSSOToken extends AsyncTask<String, Void, String> {

    public interface AsyncResponse {
        void processFinish(String output) throws JSONException;
    }

    private AsyncResponse delegate;

    public HttpAsyncTaskPostSSOToken(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    /**
     * params: address, form body (application/x-www-form-urlencoded), token.
     */
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        try {
            // params[2] may be "" to send no bearer token, as the token renewal does.
            HttpURLConnection connection = HttpAsyncTaskPost.post(params[0], "application/x-www-form-urlencoded", params[1], params[2]);
            int code = connection.getResponseCode();
            // Anything below 400 counts as a normal reply.
            if (code < 400) {
                result = HttpAsyncTaskPost.readStream(connection.getInputStream());
            } else if (code < 500) {
                // getErrorStream is null when the error answer has no body. result then stays "".
                InputStream es = connection.getErrorStream();
                if (es != null) {
                    result = HttpAsyncTaskPost.readStream(es);
                }
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            delegate.processFinish(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
