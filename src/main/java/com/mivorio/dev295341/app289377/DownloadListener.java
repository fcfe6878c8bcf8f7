/*
 * Per-download link between HttpDownloader and FileDownloader: each progress call is forwarded
 * with this download's URI attached.
 */
package com.mivorio.dev295341.app289377;

/**
 * Follows one FileDownloader download: HttpDownloader reports progress to it and stops once
 * cancelled is set, which FileDownloader does from the main thread.
 */
final class DownloadListener {
	final FileDownloader downloader;
	final String uri;
	/**
	 * volatile because it is written on the main thread and read on the download thread.
	 */
	volatile boolean cancelled;

	DownloadListener(FileDownloader downloader, String uri) {
		this.downloader = downloader;
		this.uri = uri;
	}

	void onProgress(long progressBytes, long totalBytes) {
		downloader.broadcastProgress(uri, progressBytes, totalBytes);
	}
}
