/*
 * Sends one tracking ping as an HTTP GET to the complete URL built by Tracker, sending the
 * tracker's user agent and reading only the status code.
 */
package fabrica.tracking;

import fabrica.utils.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTrackerRequest extends TrackerRequest {

    @Override
    protected void execute(Tracker tracker, String urlPath) {
        try {
            URL url = new URL(urlPath);

            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-agent", tracker.getUserAgent());

            urlConnection.connect();

            int code = urlConnection.getResponseCode();

            // Non-200 codes and exceptions are logged only when verbose logging is on, so a failed
            // ping never reaches the caller.
            if (Log.verbose && code != HttpURLConnection.HTTP_OK)
                Log.v("Tracking error (" + code + "): " + urlPath);
            urlConnection.disconnect();

        } catch (Exception e) {
            if (Log.verbose)
                Log.e("Tracking error:", e);
        }
    }

}
