/*
 * Receives broadcasts of any Intent delivered to it and takes no action on them.
 */
package com.velnenia.plugins.codecs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverSILK extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
