package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.os.AsyncTask;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a JSON body with the JWT as a bearer token and hands the reply body to the delegate on the
 * main thread; "" on any failure, including a non-2xx answer. A bare method name (no "://") is
 * taken as a method under GeneralMethods.url.
 */
public class HttpAsyncTaskPost extends AsyncTask<String, Void, String> {

    public interface AsyncResponse {
        void processFinish(String output) throws JSONException;
    }

    private AsyncResponse delegate;

    public HttpAsyncTaskPost(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    /**
     * params: address or method name, JSON body, JWT.
     */
    @Override
    protected String doInBackground(String... params) {
        String address = params[0];
        // A full address is used as given. A bare name gets the base url and one slash, e.g.
        // "GetX" becomes url + "/GetX".
        if (!address.contains("://")) {
            address = GeneralMethods.url + "/" + address;
        }
        String result = "";
        try {
            HttpURLConnection connection = post(address, "application/json", params[1], params[2]);
            int code = connection.getResponseCode();
            // A non-2xx answer leaves result "", the same as a network failure, so the delegate
            // can't tell them apart.
            if (code >= 200 && code < 300) {
                result = readStream(connection.getInputStream());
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

    /** Opens a POST to the address and sends the body; a non-empty token goes as a bearer token. */
    static HttpURLConnection post(String address, String contentType, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        // A null or empty token sends no Authorization header. HttpAsyncTaskPostToken passes null
        // and the token renewal passes "".
        if (token != null && token.length() > 0) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        // getOutputStream connects and sends the headers, so every request property must be set
        // before this line.
        OutputStream os = connection.getOutputStream();
        os.write(body.getBytes("UTF-8"));
        os.close();
        return connection;
    }

    /**
     * Reads to the end and closes the stream. The bytes are decoded as UTF-8 all at once, so a
     * character split across two reads stays whole.
     */
    static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            bos.write(buffer, 0, n);
        }
        is.close();
        return bos.toString("UTF-8");
    }
}
