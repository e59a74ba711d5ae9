package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.os.AsyncTask;

import org.json.JSONException;

import java.net.HttpURLConnection;

/**
 * POSTs a JSON body without a token and hands the reply to the delegate on the main thread with a
 * status: 1 = reply (body), 0 = refused (HTTP 401), 2 = not reachable (exception or any other
 * answer). The body is "" unless the status is 1.
 */
public class HttpAsyncTaskPostToken extends AsyncTask<String, Void, String> {

    public interface AsyncResponse {
        void processFinish(String output, Integer status) throws JSONException;
    }

    private AsyncResponse delegate;

    /**
     * Starts at 2, so an exception or an unexpected code reports not reachable. It is set on the
     * worker thread and read in onPostExecute, which runs after doInBackground.
     */
    private Integer status = 2;

    public HttpAsyncTaskPostToken(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    /**
     * params: address, JSON body.
     */
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        try {
            // A null token means no Authorization header is sent.
            HttpURLConnection connection = HttpAsyncTaskPost.post(params[0], "application/json", params[1], null);
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                result = HttpAsyncTaskPost.readStream(connection.getInputStream());
                status = 1;
            } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                status = 0;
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
            delegate.processFinish(result, status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
