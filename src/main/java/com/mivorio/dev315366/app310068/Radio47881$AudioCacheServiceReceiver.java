package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity's onStart registers its other three receivers, not this one.
 */
public class Radio47881$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Radio47881 activity;
  
  @Override
  public void onReceive(Context paramContext, Intent intent)
  {
    // Cache broadcasts need no handling on this screen.
  }
}
