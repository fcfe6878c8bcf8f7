/*
 * Callback contract with one success method and one error method, plus three negative error
 * constants.
 */
package com.mivorio.dev295341.app289377;

/**
 * called on the main thread by MetadataTask; after onError it still gets onTrackLoaded with
 * StreamMetadata.empty()
 */
public interface TrackListener2 {
    /** the status page could not be parsed */
    public static final int ERROR_BAD_PAGE = -1;
    /** the server could not be reached or the connection failed */
    public static final int ERROR_NETWORK = -2;
    /** the server answered with an HTTP error status */
    public static final int ERROR_HTTP = -3;

    public void onTrackLoaded(StreamMetadata metadata);

    /**
     * The url names the failed request. The codes defined here are ERROR_BAD_PAGE (-1),
     * ERROR_NETWORK (-2) and ERROR_HTTP (-3).
     */
    public void onError(String url, int code);
}
