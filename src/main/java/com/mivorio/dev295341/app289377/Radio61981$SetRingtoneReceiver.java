/*
 * Receives the ringtone service's set and error broadcasts; the screen registers it in onStart and
 * unregisters it in onStop. onReceive only compares the action and changes no screen state.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61981$SetRingtoneReceiver extends BroadcastReceiver
    {
      final Radio61981 radio;
	

  public Radio61981$SetRingtoneReceiver(Radio61981 r)
  {
	  radio = r;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
    }
  }
}
