/*
 * When the loading dialog is cancelled, stops any running track-info loader and clears its state.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
  final Radio47877 radio;

  TaskCancelListener(Radio47877 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (this.radio.trackInfoLoader != null) {
      // cancel(true) lets the running task be interrupted.
      this.radio.trackInfoLoader.cancel(true);
      this.radio.trackInfoLoader = null;
      this.radio.pendingTrackInfoItem = null;
      this.radio.removeDialog(Radio47877.DIALOG_LOADING_TRACK_INFO);
    }
  }
}
