/*
 * Does the network part of a file download in three calls made in order. openConnection returns a
 * connection that has already answered 200, hasUnacceptableContentType tests the response type
 * against a list, and download streams the body into a file while reporting to a DownloadListener.
 * The listener's cancelled flag is the only shared state: download polls it between reads and
 * deletes the file when it is set. download always disconnects, so it has to be the last call on a
 * connection.
 */
package com.mivorio.dev295341.app289377;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP steps of a FileDownloader download: open the connection, check its content type, copy
 * the body to a file.
 */
final class HttpDownloader {
	/** Progress is reported each time this many more bytes have arrived, and at the end. */
	private static final int PROGRESS_STEP = 64 * 1024;

	private HttpDownloader() {
	}

	/**
	 * Connects with the given Accept header (and User-Agent, unless null) and timeouts.
	 * 
	 * @throws IOException when the server cannot be reached or answers other than 200 OK.
	 */
	static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent, int connectTimeoutMs, int readTimeoutMs) throws IOException {
		// openConnection does not contact the server yet, so the timeouts and headers set below
		// still apply to the request.
		URLConnection c = new URL(uri).openConnection();
		if ( !(c instanceof HttpURLConnection) ) {
			throw new IOException("Not an HTTP URL: " + uri);
		}
		HttpURLConnection connection = (HttpURLConnection) c;
		connection.setConnectTimeout(connectTimeoutMs);
		connection.setReadTimeout(readTimeoutMs);
		if ( acceptHeader != null ) {
			connection.setRequestProperty("Accept", acceptHeader);
		}
		if ( userAgent != null ) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		// getResponseCode sends the request. A non-200 answer is disconnected here, so callers
		// only ever receive a connection whose status is 200.
		int code = connection.getResponseCode();
		if ( code != HttpURLConnection.HTTP_OK ) {
			String message = "HTTP " + code + " " + connection.getResponseMessage();
			connection.disconnect();
			throw new IOException(message);
		}
		return connection;
	}

	/**
	 * True when the response's content type, without its parameters, is one of mimeTypes.
	 */
	static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
		String type = connection.getContentType();
		// A response without a content type is never reported as matching.
		if ( type == null ) {
			return false;
		}
		// Example: "Audio/MPEG; charset=x" is cut to "Audio/MPEG" and then lowered to
		// "audio/mpeg", which matches either "audio/mpeg" or "AUDIO/MPEG" in the list.
		int semicolon = type.indexOf(';');
		if ( semicolon >= 0 ) {
			type = type.substring(0, semicolon);
		}
		type = type.trim().toLowerCase(Locale.US);
		for ( String t : mimeTypes ) {
			if ( type.equals(t.toLowerCase(Locale.US)) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Copies the body to target, reporting progress to the listener. A cancelled or failed copy
	 * deletes the partial file; a failure is thrown on.
	 */
	static void download(HttpURLConnection connection, File target, DownloadListener listener) throws IOException {
		// getContentLength gives -1 when the server sends no length, and that -1 is passed
		// unchanged as total to every onProgress call.
		long total = connection.getContentLength();
		try {
			InputStream in = connection.getInputStream();
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					long bytes = 0;
					long reported = 0;
					int n;
					// cancelled is checked before each read, so a cancel stops the copy after at
					// most one more 8192-byte buffer.
					while ( !listener.cancelled && (n = in.read(buffer)) != -1 ) {
						out.write(buffer, 0, n);
						bytes += n;
						// reported holds the byte count at the last report. Example: the first
						// call comes on the first read that brings the total to 65536 or more, and
						// the next comes once another 65536 bytes have arrived.
						if ( bytes - reported >= PROGRESS_STEP ) {
							reported = bytes;
							listener.onProgress(bytes, total);
						}
					}
					// This final call covers the bytes after the last step. Example: for 70000
					// bytes there is one call near 65536 and one at 70000. It is skipped when the
					// copy was cancelled or when every byte was already reported.
					if ( !listener.cancelled && bytes != reported ) {
						listener.onProgress(bytes, total);
					}
				}
				finally {
					out.close();
				}
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			// A failed read, write or close removes the partial file before the exception reaches
			// the caller.
			target.delete();
			throw e;
		}
		finally {
			// Runs after success, failure and cancellation alike, so the connection is released on
			// every path.
			connection.disconnect();
		}
		// A cancelled copy ends with no exception and a closed file, so the partial file is
		// removed here instead.
		if ( listener.cancelled ) {
			target.delete();
		}
	}
}
