package com.dormelor.sggi.TF4TF5.misc.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image and hands the decoded Bitmap to the delegate on the main thread; null when
 * there is no image or the download fails.
 */
public class HttpImageDownload extends AsyncTask<String, Void, Bitmap> {

    public interface AsyncImageResponse {
        void processFinish(Bitmap output);
    }

    private AsyncImageResponse delegate;

    public HttpImageDownload(AsyncImageResponse delegate) {
        this.delegate = delegate;
    }

    /**
     * params: image address.
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            int code = connection.getResponseCode();
            // The body of a non-2xx answer is never decoded, so the delegate gets null.
            if (code >= 200 && code < 300) {
                InputStream is = connection.getInputStream();
                // decodeStream returns null when the data is not an image. That null reaches the
                // delegate just as a failed download does.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the main thread; the delegate must accept null.
        delegate.processFinish(result);
    }
}
