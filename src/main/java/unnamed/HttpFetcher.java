package unnamed;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Opens a GET request and hands back its body.
 */
public class HttpFetcher {

    /**
     * Returns a reader of the body of a 200 reply, or null when the request fails.
     */
    public static Reader getReader(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
            }
            connection.disconnect();
        } catch (Exception e) {
            DebugLog.log("HttpFetcher", "request failed: " + url + " " + e);
        }
        return null;
    }
}
