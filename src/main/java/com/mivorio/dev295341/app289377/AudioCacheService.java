/*
 * A bound and started service that holds the in-memory audio cache map and answers TrackInfoLoader
 * queries on it. It also coordinates three worker services: AudioCacheSaver, AudioCacheLoader and
 * FileDownloader. Work goes to them through startService, and their results come back as
 * broadcasts to the three receivers registered in onCreate. Those receivers update this service's
 * package-private fields and re-broadcast app-scoped AudioCache events. loadingFile, savingFile,
 * cacheFile and pendingFile track which cache file is in flight, so switching caches runs as: save
 * the current one, then load the pending one. onDestroy unregisters the receivers before it saves
 * and drops the cache.
 */
package com.mivorio.dev295341.app289377;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements TrackInfoLoader {
	   
	   /**
	    * Each receiver is created and registered once in onCreate and set back to null in
	    * onDestroy; the null checks keep it from being registered twice.
	    */
	   private FileDownloaderReceiver downloaderReceiver;
	   private AudioCacheSaverReceiver saverReceiver;
	   private AudioCacheLoaderReceiver loaderReceiver;

	   /**
	    * Set by clients through setListener; it is not forwarded to the cache, whose own listener
	    * is the one attached in onCreate or by the loader receiver.
	    */
	   CacheListener listener;
	   
	   /**
	    * Name of the cache file whose load is in flight, or empty; null until onCreate sets it.
	    * Loader results for other names are ignored.
	    */
	   String loadingFile;
	   /**
	    * Name of the cache file whose save is in flight, or empty; null until onCreate sets it.
	    * Saver results for other names are ignored.
	    */
	   String savingFile;
	   /**
	    * File the current cache came from. Only a completed load sets it, so it stays empty until
	    * then, and onDestroy's save does nothing.
	    */
	   String cacheFile = "";
	   /**
	    * File to load once the current save finishes; empty when nothing waits.
	    */
	   String pendingFile = "";

	   boolean loading;	   
	   boolean saving;

	   /**
	    * Declared as the interface, but saveCache casts it to AudioCacheMap and the loader
	    * receiver assigns a parceled AudioCacheMap, so it must hold that class. It is null after
	    * onDestroy, which is why every pass-through checks it.
	    */
	   TrackInfoLoader cache = new AudioCacheMap();

	   private final Handler handler = new Handler();

	   /**
	    * From API 33 the flags overload is used, and RECEIVER_NOT_EXPORTED stops other apps from
	    * delivering to these receivers. Earlier levels use the two-argument form.
	    */
	   private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		   if ( Build.VERSION.SDK_INT >= 33 ) {
			   registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		   }
		   else {
			   registerReceiver(receiver, filter);
		   }
	   }
	   
	   /*
	    * Cache Save 
	    */
	   private void saveCache(String fileName ) {
			 // Skips an empty name, a missing cache, and a name already being saved, so repeated
			 // SAVE_CACHE requests for one file start only one saver while it runs.
			 if ( fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(savingFile)) {
				 
				 Intent intent = new Intent(this, AudioCacheSaver.class);
				 AudioCacheMap m = (AudioCacheMap)cache;
				 // The whole map travels as a parcelable extra. savingFile is set before
				 // startService so the saver receiver can match the result.
				 intent.putExtra("com.mivorio.dev295341.app289377.extra.AUDIO_CACHE", m);
				 intent.putExtra("com.mivorio.dev295341.app289377.extra.FILENAME", fileName);
				 saving = true;
				 savingFile = fileName;
				 startService(intent);
			 }
	   }

	   /*
	    * 
	    * Cache Load
	    */
	   void loadCache(String fileName ) {
		 // Uses the same guards as saveCache, keyed on loadingFile. Only the name is sent, and the
		 // loaded map comes back inside the LOADED broadcast.
		 if ( fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(loadingFile)) {
			 
			 Intent intent = new Intent(this, AudioCacheLoader.class);
			 intent.putExtra("com.mivorio.dev295341.app289377.extra.FILENAME", fileName);
			 loading = true;
			 loadingFile = fileName;
			 startService(intent);
			 // The file now loading no longer needs to wait as pending.
			 if ( fileName.equals(pendingFile)) {
				 pendingFile = "";
			 }
		 }
	   }

	   /**
	    * Every AudioCache broadcast is limited to this app's package through setPackage and
	    * carries CATEGORY_DEFAULT, so only this app's receivers whose filter includes that
	    * category get it.
	    */
	   void broadcastLoaded( String fileName ) {
		   Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.LOADED");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FILENAME", fileName);
		   sendBroadcast(intent);
	   }

	   void broadcastSaved( String fileName ) {
		   Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.SAVED");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FILENAME", fileName);
		   sendBroadcast(intent);
	   }

	   /**
	    * autoplay passes through from the DOWNLOAD request, via the downloader's broadcast, to
	    * listeners.
	    */
	   void broadcastDownloaded( String url, String toFile, boolean autoplay ) {
		   Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.DOWNLOADED");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", url);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.TO_PATH", toFile);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", autoplay);
		   sendBroadcast(intent);
	   }

	   void broadcastCancelled( String fileName ) {
		   Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.CANCELLED");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FILENAME", fileName);
		   sendBroadcast(intent);
	   }

	   /**
	    * Error broadcasts put the file or URL under the FILE extra, not FILENAME as the other
	    * events do.
	    */
	   void broadcastError( String fileName ) {
		   Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.ERROR");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FILE", fileName);
		   sendBroadcast(intent);
	   }

	   void broadcastDownloading( String url, String toUri ) {
		   Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.DOWNLOADING");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", url);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.TO_PATH", toUri);
		   sendBroadcast(intent);
	   }

	   void broadcastStatusChange( String fileName, CacheStatus status ) {
		   Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.STATUS_CHANGE");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   // The status goes out as the enum constant's name, a plain String extra.
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.STATUS", status.name());
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FILE", fileName);
		   sendBroadcast(intent);
	   }

	   void broadcastDeleted(String url, String localFile) {
		   Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.DELETED");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", url);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.TO_PATH", localFile);
		   sendBroadcast(intent);
	   
	   }

	   void broadcastError() {
		   Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.ERROR");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   // Used when no file or message is known; FILE is still present, as an empty string.
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FILE", "");
		   sendBroadcast(intent);
	   }

	   /**
	    * Carries the downloader's message, with the source URL under FILE.
	    */
	   void broadcastErrorMessage(String fromUrl, String message ) {
		   final Intent intent = new Intent();
		   intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.ERROR");
		   intent.setPackage(getPackageName());
		   intent.addCategory(Intent.CATEGORY_DEFAULT);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.ERROR_MESSAGE", message);
		   intent.putExtra("com.mivorio.dev295341.app289377.extra.FILE", fromUrl);
		   sendBroadcast(intent);		   
	   }
	   /*
	    * Implement TrackInfoLoader methods as direct passthroughs to the cache object. 
	    */
	   
	   @Override
	   public final CacheItem getItem(String fromUri) {
		   // Each pass-through returns a neutral value (an empty item, an empty string, false or
		   // NONE), or does nothing, when cache is null after onDestroy.
		   return (cache != null) ? cache.getItem(fromUri) : CacheItem.empty(); 
	   }
	   
	   @Override
	   public final String getCacheDirectory() {
		   return (cache != null) ? cache.getCacheDirectory() : ""; 
	   }

	   @Override
	   public final void setListener(CacheListener listener) {
		   // Only stored on the service; the cache keeps the listener set in onCreate.
		   this.listener = listener;
	   }

	   @Override
	   public final String getLocalPath(String fromUrl) {
		   return (cache != null) ? cache.getLocalPath(fromUrl) : ""; 
	   }

	   @Override
	   public final String getFileName(String fromUrl) {
		   return (cache != null) ? cache.getFileName(fromUrl) : ""; 
	   }

	   @Override
	   public final boolean isCached(String fromUrl) {
		   return (cache != null) ? cache.isCached(fromUrl) : false; 
	   }

	   @Override
	   public final void setPosition(String fromUrl, int pos) {
		   if ( cache != null ) {
			   cache.setPosition(fromUrl, pos);  
		   }
	   }

	   @Override
	   public final void setPositionAndStatus(String fromUrl, int pos, CacheStatus status) {
		   if ( cache != null ) {
			   cache.setPositionAndStatus(fromUrl, pos, status);  
		   }
	   }

	   @Override
	   public final void setStatus(String fromUrl, CacheStatus status) {
		   if ( cache != null ) {
			   cache.setStatus(fromUrl, status);  
		   }
	   }

	   @Override
	   public final CacheStatus getStatus(String fromUrl) {
		   return (cache != null) ? cache.getStatus(fromUrl) : CacheStatus.NONE;
	   }

	   @Override
	   public final String createLocalPath(String fromUrl) {
		   return (cache != null) ? cache.createLocalPath(fromUrl) : ""; 
	   }

	   @Override
	   public final void setLocalPath(String fromUrl, String savedPath) {
		   if ( cache != null ) {
			   cache.setLocalPath(fromUrl, savedPath);  
		   }
	   }

	   @Override
	   public final boolean containsItem(String fromUrl) {
		   return (cache != null) ? cache.containsItem(fromUrl) : false;
	   }

	   @Override
	   public final void setCached(String fromUrl, boolean cached) {
		   if ( cache != null ) {
			   cache.setCached(fromUrl, cached);  
		   }
	   }

	   /*
	    *  Implement local control methods
	    */
	   
	   @Override
	   public IBinder onBind(Intent intent) {
		   // Each bind returns a new ServiceBinder wrapping this service.
		   return new ServiceBinder(this);
	   }

	   @Override
	   public boolean onUnbind( Intent intent ) {
		   // Returning true asks the system to call onRebind when clients bind again after all
		   // have unbound.
		   return true;
	   }
	   
	   @Override
	   public void onCreate() {
		   // Keeps an existing cache unless it is null or the EMPTY marker, then attaches the
		   // service's own listener.
		   if ( cache == null || cache == AudioCacheMap.EMPTY ) {
			   cache = new AudioCacheMap();
		   }
		   cache.setListener(new ServiceCacheListener(this));
		   if ( this.downloaderReceiver == null ) {		   
			   IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.FileDownloader.broadcast.DOWNLOADED");
				 filter.addAction("com.mivorio.dev295341.app289377.FileDownloader.broadcast.DOWNLOADING");
				 filter.addAction("com.mivorio.dev295341.app289377.FileDownloader.broadcast.CANCELLED");
				 filter.addAction("com.mivorio.dev295341.app289377.FileDownloader.broadcast.ERROR");
				 filter.addCategory(Intent.CATEGORY_DEFAULT);
				 this.downloaderReceiver = new FileDownloaderReceiver(this);
				 if ( downloaderReceiver != null ) {
					 registerAppReceiver(downloaderReceiver,filter);
				 }
		   }
		   if ( this.saverReceiver == null ) {
			 IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.AudioCacheSaver.broadcast.SAVED");
			 filter.addAction("com.mivorio.dev295341.app289377.AudioCacheSaver.broadcast.CANCELLED");
			 filter.addAction("com.mivorio.dev295341.app289377.AudioCacheSaver.broadcast.ERROR");
			 filter.addCategory(Intent.CATEGORY_DEFAULT);
			 this.saverReceiver = new AudioCacheSaverReceiver(this);
			 if ( this.saverReceiver != null ) {
				 registerAppReceiver(this.saverReceiver,filter);
				 // Saving state is reset only when the receiver is first registered; loading state
				 // is handled the same way below.
				 this.saving = false;
				 this.savingFile = "";
			 }
		   }
		   if ( this.loaderReceiver == null ) {
			 IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app289377.AudioCacheLoader.broadcast.LOADED");
			 filter.addAction("com.mivorio.dev295341.app289377.AudioCacheLoader.broadcast.CANCELLED");
			 filter.addAction("com.mivorio.dev295341.app289377.AudioCacheLoader.broadcast.ERROR");
			 filter.addCategory(Intent.CATEGORY_DEFAULT);
			 this.loaderReceiver = new AudioCacheLoaderReceiver(this);
			 if ( this.loaderReceiver != null ) {
				 registerAppReceiver(this.loaderReceiver,filter);
				 this.loading = false;
				 this.loadingFile = "";
			 }
		   }
	   }

	   @Override
	   public int onStartCommand( Intent intent, int flags, int startId) {
		   // Dispatches on the action. START and SET_ITEM do nothing, and unknown actions fall
		   // through to the return.
		   String action = intent.getAction();
		   if ( action.equals("com.mivorio.dev295341.app289377.AudioCache.action.START")) {
			   
		   }
		   else 
			   if ( action.equals("com.mivorio.dev295341.app289377.AudioCache.action.SAVE_CACHE")) {
				   // This local shadows the cacheFile field; the field changes only when a load
				   // completes.
				   String cacheFile = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
				   // A missing or empty FILENAME falls back to the default cache file name;
				   // LOAD_CACHE does the same.
				   if ( cacheFile == null || cacheFile.length() == 0 ) {
					   cacheFile = "com.mivorio.dev295341.app289377_cache.dat";
				   }
				   saveCache(cacheFile);
			   }
			   else 
				   if ( action.equals("com.mivorio.dev295341.app289377.AudioCache.action.LOAD_CACHE")) {
					   String cacheFile = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
					   if ( cacheFile == null || cacheFile.length() == 0 ) {
						   cacheFile = "com.mivorio.dev295341.app289377_cache.dat";
					   }
					   loadCache( cacheFile );
				   }
				   else
					   if ( action.equals("com.mivorio.dev295341.app289377.AudioCache.action.SET_ITEM")) {
						   
					   }
					   else
						   if ( action.equals("com.mivorio.dev295341.app289377.AudioCache.action.DOWNLOAD")) {
							   String FromUri = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FROM_URI");
							   boolean overwrite = intent.getBooleanExtra("com.mivorio.dev295341.app289377.extra.OVERWRITE", false);
							   boolean autoplay = intent.getBooleanExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", false);
							   download( FromUri, overwrite, autoplay);
						   }
						   else
							   if ( action.equals("com.mivorio.dev295341.app289377.AudioCache.action.DELETE")) {
								   String FromUri = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FROM_URI");
								   deleteCachedFile(FromUri);
							   }

		   // START_NOT_STICKY means the system does not restart the service after killing it
		   // unless new start intents are pending.
		   return Service.START_NOT_STICKY;
	   }

	   @Override
	   public void onDestroy() {
		   // The order is: unregister the receivers, save, then release the cache. After this no
		   // broadcast reaches receiver code that reads the cache.
		   if ( this.downloaderReceiver != null ) {
			   unregisterReceiver(this.downloaderReceiver);
			   this.downloaderReceiver = null;
		   }
		   if ( this.saverReceiver != null ) {
			 unregisterReceiver(this.saverReceiver);
			 this.saverReceiver = null;
			 this.saving = false;
			 this.savingFile = "";
		   }
		   if ( this.loaderReceiver != null ) {
			 unregisterReceiver(this.loaderReceiver);
			 this.loaderReceiver = null;
			 this.loading = false;
			 this.loadingFile = "";
		   }
		   
		   // Saves to the file the cache was loaded from. The map is parceled into the intent
		   // here, before cache is set to null below.
		   saveCache(cacheFile);
		  /*
		   * Detach the cache listener before releasing the cache.
		   */
		   if ( cache != null ) {
			   cache.setListener((CacheListener)null);  
		   }
		   cache = null;
	   }
	   
	   public final void cancelDownload( String FromUri) {
			 if ( cache != null && FromUri != null && FromUri.length() > 0 ) {
				 // Only an entry with status DOWNLOADING gets a cancel request; QUEUED and other
				 // entries are left alone. A CANCELLED broadcast from the downloader is handled by
				 // FileDownloaderReceiver.
				 CacheStatus status = cache.getStatus(FromUri);
				 if ( status != CacheStatus.QUEUED && status == CacheStatus.DOWNLOADING ) {
					 Intent intent = new Intent("com.mivorio.dev295341.app289377.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
					 intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", FromUri);
					 startService(intent);
				 }
			 }
	   }	   

	   /**
	    * This is called to delete the cached file.
	    *  
	    * @param FromUri is the URL key of the cache value.
	    * @return true if the deletion is accepted, false if not.
	    */

	   public final boolean deleteCachedFile( String FromUri) {
			 // Returns false without writable storage or when the entry is not cached. Otherwise it returns
			 // true, even when the local path is empty and nothing is deleted.
			 boolean result = false;
			 if ( cache != null && FromUri != null && FromUri.length() > 0 ) {
				 if ( CacheEnvironment.isDownloadAllowed() ) {
					 /*
					  *  Check if cached.
					  */
					 if ( cache.isCached(FromUri) ) {
					 /*
					  * Get the local file name.
					  */
					 String localFile = cache.getLocalPath(FromUri);
						 if ( localFile != null && localFile.length() > 0 ) {
							 if ( new File(localFile).exists() ) {
								 // DeleteTask gets the path, and DeleteCallback the URL and path,
								 // for the existing file. A file already gone just has its entry
								 // reset below to not cached and READY.
								 new DeleteTask(new DeleteCallback(this, FromUri, localFile)).execute(localFile);
							 }
							 else {
								 cache.setCached(FromUri, false);
								 cache.setStatus(FromUri, CacheStatus.READY);
							 }
						 }
						 result = true;
					 }
				 }
			 }
			   return result;
	   }
	   
	   /*
	    * Starts a download of the file unless it is already cached and overwrite is not requested.
	    */
	   public final boolean download(String FromUri, boolean overwrite, boolean autoplay ) {
			 boolean result = false;
			 if ( cache != null && FromUri != null && FromUri.length() > 0 ) {
				 // When overwrite is false and the entry is cached with its file still present, no
				 // download starts. The entry is set READY, and ALREADY_IN_CACHE carries the path
				 // and the autoplay flag. A cached entry whose file is gone falls through to a
				 // fresh download.
				 if ( !overwrite && cache.isCached(FromUri) ) {
					 String localFile = cache.getLocalPath(FromUri);
					 if ( new File(localFile).exists() ) {
						 cache.setStatus(FromUri, CacheStatus.READY);
						 Intent intent = new Intent();
						 intent.setAction("com.mivorio.dev295341.app289377.AudioCache.broadcast.ALREADY_IN_CACHE");
						 intent.setPackage(getPackageName());
						 intent.addCategory(Intent.CATEGORY_DEFAULT);
						 intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", FromUri);
						 intent.putExtra("com.mivorio.dev295341.app289377.extra.TO_PATH", localFile);
						 intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", autoplay);
						 this.sendBroadcast(intent);						 
						 return true;
					 }
				 }
				 // Without writable storage nothing is queued and false is returned.
				 if ( CacheEnvironment.isDownloadAllowed() ) {
					 /*
					  * Mark the entry as queued.
					  */
					 cache.setStatus(FromUri, CacheStatus.QUEUED);
					 /*
					  * Get the local cache directory and create it if needed.
					  */
					 new File(cache.getCacheDirectory()).mkdirs();
					 /*
					  * Get a local file name to save the download. 
					  */
					 String localFile = cache.createLocalPath(FromUri);
					 // The new path is stored before the downloader starts. TO_PATH is read back
					 // from the cache, so the downloader gets the path the cache holds.
					 cache.setLocalPath(FromUri, localFile);
					 Intent intent = new Intent(this, FileDownloader.class);
					 intent.putExtra("com.mivorio.dev295341.app289377.extra.FROM_URI", FromUri);
					 intent.putExtra("com.mivorio.dev295341.app289377.extra.TO_PATH", cache.getLocalPath(FromUri));
					 intent.putExtra("com.mivorio.dev295341.app289377.extra.ACCEPT_HEADER", "audio/*");
					 intent.putExtra("com.mivorio.dev295341.app289377.extra.AUTOPLAY", autoplay);
					 // OVERWRITE is always false here, even when the request set it; the request's
					 // overwrite only decides whether the cached shortcut above is skipped.
					 intent.putExtra("com.mivorio.dev295341.app289377.extra.OVERWRITE", false);
					 ArrayList<String> unaccepable = new ArrayList<String>();
					 unaccepable.add("text/html");
					 intent.putStringArrayListExtra("com.mivorio.dev295341.app289377.extra.UNACCEPTABLE_MIME_TYPES", unaccepable);
					 this.startService(intent);
					 // true means the download was queued, not that it finished.
					 result = true;
				 }
			 }
			  return result;
	   }

	   /**
	    * Requests the cache stored in the given file. A different current cache is saved first
	    * and the requested one is loaded afterwards.
	    * 
	    * @param fileName is the name of the cache file.
	    */
	   public final void requestCache(String fileName) {
		 // Example: with cacheFile "a.dat" and a request for "b.dat", pendingFile becomes "b.dat"
		 // and "a.dat" is saved. The saver receiver then loads "b.dat", and the loader receiver
		 // makes it cacheFile. A request for the current file only clears pendingFile, and with no
		 // current cache the file is loaded at once.
		 if ( fileName != null && fileName.length() > 0 ) {
			 
			 /*
			  * Is there a cache?
			  */
			 if ( this.cacheFile != null && this.cacheFile.length()!= 0 ) {
				 /*
				  * A cache already exists
				  */
				 
				 if ( !fileName.equals(this.cacheFile) ) {
					 /*
					  * The cache is for another file. Save this one and then schedule 
					  * the new one to be loaded.
					  */
					 pendingFile = fileName;
					 saveCache(this.cacheFile); 
				 }
				 else {
					 pendingFile = "";					 
				 }
			 }
			 else {
				 /*
				  * No cache present - try to load it from the new file.
				  */
				 loadCache(fileName);
			 }
		 }
	}

}
