/*
 * When the dialog is cancelled, clears Radio47877's showingTrackInfo flag so the track-info dialog
 * no longer counts as showing.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
  final Radio47877 radio;

  DialogCancelListener(Radio47877 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.radio.showingTrackInfo = false;
  }
}
