/*
 * Static network helpers: resolveUrl turns a possibly relative media link into an absolute one,
 * isNetworkAvailable inspects the active connection through getActiveNetworkInfo2, and
 * isUrlReachable probes a URL with an HTTP HEAD request. Failures are printed and reported as an
 * empty string or false rather than thrown.
 */
package com.mivorio.dev295341.app289377;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetUtils {
    public static String resolveUrl(String sourceUrl, String baseUrl) {
        String resolvedUrl = "";

        if (sourceUrl != null) {
            // Links starting with http:, https: or rtsp: (in any case) are returned unchanged; the
            // length guards keep substring in range.
            if (
                    ((sourceUrl.length() > 4) && "http:".equalsIgnoreCase(sourceUrl.substring(0, 5))) ||
                            ((sourceUrl.length() > 5) && "https:".equalsIgnoreCase(sourceUrl.substring(0, 6))) ||
                                ((sourceUrl.length() > 4) && "rtsp:".equalsIgnoreCase(sourceUrl.substring(0, 5)))
                ) {
                resolvedUrl = sourceUrl;
            } else {
                try {
                    URI targetUri = (new URI(baseUrl)).resolve(new URI(sourceUrl));

                    if (targetUri != null) {
                        resolvedUrl = targetUri.toString();
                    }

                    if (!URLUtil.isValidUrl(resolvedUrl)) {
                        resolvedUrl = "";
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    resolvedUrl = "";
                }
            }
        }

        return resolvedUrl;
    }

    // true only when connected on a network other than a non-roaming ethernet or wifi connection
    public static boolean isNetworkAvailable(Context context) {
        // The active network is looked up twice: a non-roaming ethernet or wifi result returns
        // false at once, and otherwise the second lookup's isConnected decides.
        NetworkInfo networkInfo1 = getActiveNetworkInfo2(context);
        boolean hasDataConnection = (networkInfo1 != null) && (!networkInfo1.isRoaming()) && ((networkInfo1.getType() == ConnectivityManager.TYPE_ETHERNET) || (networkInfo1.getType() == ConnectivityManager.TYPE_WIFI));
        if (!hasDataConnection) {
            NetworkInfo networkInfo2 = getActiveNetworkInfo2(context);
            boolean hasConnection = (networkInfo2 != null) && (networkInfo2.isConnected());
            return hasConnection;
        }
        return false;
    }

    public static boolean isUrlReachable(String sourceUrl) {
        boolean urlReachable = false;

        // Null or empty input returns false without opening a connection.
        if ((sourceUrl != null) && (sourceUrl.length() > 0)) {
            int responseCode;
            try {
                HttpURLConnection connection = (HttpURLConnection)(new URI(sourceUrl)).toURL().openConnection();
                try {

                    connection.setRequestMethod("HEAD");
                    // HEAD asks only for the status; only 200 counts as reachable, and the
                    // connection is closed even if reading the code throws.
                    responseCode = connection.getResponseCode();

                } finally {
                    connection.disconnect();
                }
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    urlReachable = true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            urlReachable = false;
        }

        return urlReachable;
    }

    /**
     * Reads the active network from the system ConnectivityManager; this may be null when no
     * network is active.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context paramContext)
    {
        return ((ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
