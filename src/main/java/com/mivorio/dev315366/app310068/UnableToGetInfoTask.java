/*
 * Closes the Radio47877 track-info loading dialog and shows a long toast saying that track info
 * could not be fetched.
 */
package com.mivorio.dev315366.app310068;

import android.widget.Toast;

final class UnableToGetInfoTask implements Runnable {
  final Radio47877 radio;

  UnableToGetInfoTask(Radio47877 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(Radio47877.DIALOG_LOADING_TRACK_INFO);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
