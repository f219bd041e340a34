/*
 * Listens for the ringtone service's result broadcasts for the list screen. onReceive reads the
 * action and compares it with the set and error actions, and it changes no screen state.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio47881$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Radio47881 activity;
  
  public Radio47881$SetRingtoneReceiver( Radio47881 paramActivity)
  {
    this.activity = paramActivity;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String action = paramIntent.getAction();
    if (!"com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev315366.app310068.SetRingtoneService.ERROR".equals(action);
    }
  }
}
