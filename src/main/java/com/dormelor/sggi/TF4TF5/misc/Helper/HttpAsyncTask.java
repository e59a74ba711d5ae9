package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.os.AsyncTask;

import org.json.JSONException;

/**
 * Calls WebService.CallWebMethod(methodName, json) off the main thread and hands the reply ("" on
 * failure) to the delegate on the main thread.
 */
public class HttpAsyncTask extends AsyncTask<String, Void, String> {

    public interface AsyncResponse {
        void processFinish(String output) throws JSONException;
    }

    private AsyncResponse delegate;

    public HttpAsyncTask(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the method name and params[1] the JSON body. Fewer than two params throws
        // on the worker thread.
        return WebService.CallWebMethod(params[0], params[1]);
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // A JSONException from the delegate is only logged. Any other exception it throws
            // propagates on the main thread.
            delegate.processFinish(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
