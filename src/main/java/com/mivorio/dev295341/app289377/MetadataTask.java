/*
 * Runs one status-page request on an AsyncTask worker thread and reports the result on the main
 * thread. doInBackground takes the stream URL as params[0] and remembers it. loadStatus fetches
 * and parses the page and sets errorCode whenever it returns null. onPostExecute then either calls
 * onError with the URL and code and then onTrackLoaded with empty metadata, or calls onTrackLoaded
 * with the parsed result. Cancelling clears the listener.
 */
package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * fetches the SHOUTcast status page /7.html from a live stream's server off the main thread and
 * hands the parsed StreamMetadata to the listener unless the task was cancelled first
 */
public final class MetadataTask extends AsyncTask implements InfoTask {
    private TrackListener2 listener;
    private String url;
    private int errorCode;

    public MetadataTask(TrackListener2 listener) {
        this.listener = listener;
    }

    /** the stream's scheme://host:port with the path /7.html; null with errorCode set on failure */
    private StreamMetadata loadStatus(String streamUrl) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(streamUrl);
            connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html")
                    .openConnection();
            // SHOUTcast v1 servers answer 7.html only to browser-like clients
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Both timeouts are 15 seconds, so a server that stays silent ends in an IOException
            // and ERROR_NETWORK.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = TrackListener2.ERROR_HTTP;
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // The whole body is buffered first, so it can be decoded in one step with the charset
            // taken from the response header.
            for (int n; (n = in.read(buffer)) != -1; ) {
                page.write(buffer, 0, n);
            }
            in.close();
            String type = connection.getContentType();
            // Example: "text/html; charset=UTF-8" puts "charset=" at index 11, and the text after
            // it, "UTF-8", selects the decoding. Without a charset the page is decoded as
            // ISO-8859-1.
            int charset = type == null ? -1 : type.toLowerCase().indexOf("charset=");
            StreamMetadata metadata = StreamMetadata.parse(page.toString(charset < 0 ? "ISO-8859-1"
                    : type.substring(charset + "charset=".length()).trim()));
            if (metadata == null) {
                errorCode = TrackListener2.ERROR_BAD_PAGE;
            }
            return metadata;
        } catch (MalformedURLException e) {
            // A malformed stream URL is reported as a bad page, not as a network failure.
            errorCode = TrackListener2.ERROR_BAD_PAGE;
        } catch (IOException e) {
            errorCode = TrackListener2.ERROR_NETWORK;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        url = (String) params[0];
        return loadStatus(url);
    }

    @Override
    protected final void onCancelled() {
        // dropping the listener means a late onPostExecute delivers nothing
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if ((!isCancelled()) && (this.listener != null)) {
            if (result == null) {
                // the dialog still opens, without stream data
                this.listener.onError(url, errorCode);
                result = StreamMetadata.empty();
            }
            this.listener.onTrackLoaded((StreamMetadata) result);
        }
    }
}
