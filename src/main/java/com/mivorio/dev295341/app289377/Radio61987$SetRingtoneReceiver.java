/*
 * Receiver tied to a Radio61987, which registers it in onStart for the ringtone service's
 * RINGTONE_SET and ERROR broadcasts. Its onReceive compares the action with those names and
 * changes no activity state.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61987$SetRingtoneReceiver extends BroadcastReceiver
{     
  public Radio61987$SetRingtoneReceiver(Radio61987 radio61987) {
   super();
   radio = radio61987;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
   String action = intent.getAction();
   if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action))
    "com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
  }

  /**
   * The Radio61987 instance passed to the constructor.
   */
  final Radio61987 radio;
}
