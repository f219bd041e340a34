/*
 * When any dialog button is clicked, clears Radio47877's showingTrackInfo flag so the track-info
 * dialog no longer counts as showing.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
  final Radio47877 radio;

  DialogClickListener(Radio47877 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.radio.showingTrackInfo = false;
  }
}
