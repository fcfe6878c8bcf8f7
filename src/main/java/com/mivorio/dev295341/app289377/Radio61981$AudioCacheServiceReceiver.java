package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but ignores every broadcast it receives.
 */
public class Radio61981$AudioCacheServiceReceiver extends BroadcastReceiver
{
	
  Radio61981 radio;

  public void onReceive(Context context, Intent intent)
  {
    // Cache broadcasts need no handling on this screen
  }
}
