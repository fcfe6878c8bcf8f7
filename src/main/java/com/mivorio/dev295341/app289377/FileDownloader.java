/*
 * Downloads one URL per start intent to a file and reports each stage through broadcasts.
 * onHandleIntent runs on the IntentService worker thread: it reads the extras, calls downloadFile,
 * then sends CANCELLED or DOWNLOADED. downloadFile sends DOWNLOADING before connecting and ERROR
 * on an IOException. onStartCommand and onDestroy run on the main thread and can set the volatile
 * cancelled flag and the listener's flag while a download is still in progress. currentUri,
 * cancelled and listener are the state shared between the two threads.
 */
package com.mivorio.dev295341.app289377;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService
{
	/**
	 * Source URL of the intent being handled; onStartCommand compares a CANCEL intent's URI
	 * against it from another thread.
	 */
	private volatile String currentUri;
	/**
	 * Reset to false at the start of each handled intent, so a cancel that arrives between
	 * downloads does not carry over to the next one.
	 */
	private volatile boolean cancelled;
	/**
	 * A new listener is created for each download; onStartCommand and onDestroy set its cancelled
	 * field along with this class's flag.
	 */
	DownloadListener listener;
	
	public FileDownloader()
	{
		super("FileDownloader");
	}
	
	/**
	 * Downloads a URL to a new or existing file. If the <code>uri</code> is null, or the <code>path</code> is null,
	 * no file will be created.
	 * @return the target file, or null if the download failed
	 */
	private File downloadFile(String uri, String path, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite)
	{
		if(uri == null || path == null)
			return null;
		
		File file = new File(path);
		// When the path is a directory, the file name is guessed from the URL; for example,
		// ".../a/song.mp3" into "/sdcard/Music" gives "/sdcard/Music/song.mp3". The
		// IllegalArgumentException thrown here is not caught by the IOException handler below.
		if(file.isDirectory())
		{
			String name = URLUtil.guessFileName(uri, null, null);
			if(name == null)
			{
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			file = new File(file, name);
		}
		
		File r = null;
		// If overwrite is false and the file exists, it is returned untouched and no broadcasts
		// are sent; onHandleIntent then reports it as DOWNLOADED.
		if(overwrite || !file.exists())
		{
			final WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
			// The lock is not reference counted, so one release frees it. The finally block
			// releases it only if it is held, which covers a failed acquire.
			final WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Example-FileDownloader");
			try
			{
				if(wifiLock != null)
				{
					wifiLock.setReferenceCounted(false);
					try
					{
						wifiLock.acquire();
					}
					catch (UnsupportedOperationException e)
					{
						e.printStackTrace();
					}
				}

				String toUri = file.getAbsolutePath();
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev295341.app289377.FileDownloader.broadcast.DOWNLOADING");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", uri);
				broadcast.putExtra("com.mivorio.dev295341.app289377.extra.TO_PATH", toUri);
				sendBroadcast(broadcast);
				
				listener = new DownloadListener(this, uri);
				if(uri == null)
					throw new IllegalArgumentException("spec cannot be null");
				HttpURLConnection connection = HttpDownloader.openConnection(uri, acceptHeader, null, 30000, 60000);
				if(connection != null)
				{
					// FileNotFoundException is an IOException, so a rejected content type ends in
					// the catch below: an ERROR broadcast is sent and the method returns null.
					if(unacceptableMimeTypes != null && HttpDownloader.hasUnacceptableContentType(connection, unacceptableMimeTypes))
						throw new FileNotFoundException("Unacceptable content-type.");
					
					HttpDownloader.download(connection, file, listener);
				}
				// Reached only if the download returns normally; any IOException leaves r null.
				r = file;
			}
			catch(IOException e)
			{
				e.printStackTrace();
				broadcastError(uri, e.getMessage());
			}
			finally
			{
				if(wifiLock != null)
				{
					// release the wi-fi lock
					if(wifiLock.isHeld())
						wifiLock.release();
				}
			}
		}
		else
			r = file;
		
		return r;
	}
	
	
	private void broadcastCancelled(String toUri)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev295341.app289377.FileDownloader.broadcast.CANCELLED");
		// Callers pass the source URI, and it is sent under FROM_URI.
		broadcast.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", toUri);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
	private void broadcastError(String uri, String errorMessage)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev295341.app289377.FileDownloader.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", uri);
		broadcast.putExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(broadcast);
	}
	/**
	 * Package-visible so that code in this package can report progress, keyed by the source URI.
	 */
	final void broadcastProgress(String uri, long progressBytes, long totalBytes)
	{
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev295341.app289377.FileDownloader.broadcast.PROGRESS");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", uri);
		broadcast.putExtra("com.mivorio.dev295341.app289377.extra.PROGRESS_BYTES", progressBytes);
		broadcast.putExtra("com.mivorio.dev295341.app289377.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(broadcast);
	}

	@Override
	public void onDestroy()
	{
		// Both flags are set so that a transfer still running on the worker thread can see the
		// stop.
		cancelled = true;
		if(listener != null)
			listener.cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A CANCEL intent was handled in onStartCommand.
		if("com.mivorio.dev295341.app289377.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		cancelled = false;
		currentUri = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FROM_URI");
		String path = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev295341.app289377.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true when the extra is absent.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev295341.app289377.extra.OVERWRITE", true);
		// Missing parameters produce an ERROR broadcast, possibly with a null URI, and no
		// download.
		if(currentUri == null || path == null)
		{
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
		}
		else
		{
			File file = downloadFile(currentUri, path, acceptHeader, unacceptableMimeTypes, overwrite);
			// Cancellation is checked before the result, so an intent cancelled mid-download
			// reports CANCELLED even if a file was returned.
			if(cancelled)
			{
				broadcastCancelled(currentUri);
			}
			else if(file != null)
			{
				// AUTOPLAY from the start intent is passed through unchanged in the DOWNLOADED
				// broadcast.
				boolean autoplay = intent.getBooleanExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
				String fromUri = currentUri;
				String toUri = file.getAbsolutePath();
				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev295341.app289377.FileDownloader.broadcast.DOWNLOADED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", fromUri);
				broadcast.putExtra("com.mivorio.dev295341.app289377.extra.TO_PATH", toUri);
				broadcast.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", autoplay);
				sendBroadcast(broadcast);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			if(action != null)
			{
				if(action.equals("com.mivorio.dev295341.app289377.FileDownloader.action.CANCEL"))
				{
					String uri = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FROM_URI");
					// A CANCEL intent without FROM_URI cancels whatever is current. Otherwise the
					// URI must be non-empty and equal currentUri; for example, cancelling "b"
					// while "a" downloads is ignored.
					if(uri == null || (uri.length() > 0 && uri.equals(currentUri)))
					{
						cancelled = true;
						if(listener != null)
							listener.cancelled = true;
						broadcastCancelled(currentUri);
					}
				}
			}
		}
		// CANCEL intents still reach super, so they are queued and then dropped by the early
		// return in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
