/*
 * Finishes a cache save started by AudioCacheService.saveCache, then starts any load that was
 * waiting for it. The save may succeed, be cancelled or fail. In each case a broadcast matching
 * savingFile clears the saving state and relays the outcome. It then calls loadCache for
 * pendingFile if one is set, which is the second step of requestCache's save-then-load sequence.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheSaverReceiver( AudioCacheService service) {
		this.service = service;
	}

	@Override
	   public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    if ( "com.mivorio.dev295341.app289377.AudioCacheSaver.broadcast.SAVED".equals(action)) {
		    	String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
		    	// Results for a name other than savingFile are ignored, so a broadcast about
		    	// another file cannot end the current save.
		    	if ( fileName != null && fileName.equals(service.savingFile)) {
				    service.broadcastSaved(fileName);
				    service.saving = false;
				    service.savingFile = "";
				    // The saving state is already cleared when the pending load starts. For
				    // example, after requestCache("b.dat") while "a.dat" is current, SAVED for
				    // "a.dat" arrives here and leads to loadCache("b.dat").
				    if ( service.pendingFile != null && service.pendingFile.length() > 0 ) {
				    	service.loadCache(service.pendingFile);
				    	service.pendingFile = "";
				    }
		    	}
		    }
		    else 
		    if ( "com.mivorio.dev295341.app289377.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
		    	String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
		    	if ( fileName != null && fileName.equals(service.savingFile)) {
				    service.broadcastCancelled(fileName);
				    service.saving = false;
				    service.savingFile = "";
				    // A cancelled save still releases the pending load, so switching caches does
				    // not stall.
				    if ( service.pendingFile != null && service.pendingFile.length() > 0 ) {
				    	service.loadCache(service.pendingFile);
				    	service.pendingFile = "";
				    }
		    	}
		    }
		    else 
		    	if ( "com.mivorio.dev295341.app289377.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			    	String fileName = intent.getStringExtra("com.mivorio.dev295341.app289377.extra.FILENAME");
			    	if ( fileName != null && fileName.equals(service.savingFile)) {
					    	service.broadcastError();
						    service.saving = false;
						    service.savingFile = "";
						    // The same applies after a failed save: the pending file is loaded
						    // anyway.
						    if ( service.pendingFile != null && service.pendingFile.length() > 0 ) {
						    	service.loadCache(service.pendingFile);
							    service.pendingFile = "";							    	
						    }
			    	}
		    	}
		}
}
