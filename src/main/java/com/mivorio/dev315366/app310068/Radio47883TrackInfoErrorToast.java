package com.mivorio.dev315366.app310068;

import android.widget.Toast;

/**
 * Failure path for the track info lookup: drops dialog 3, then tells the user with a long toast.
 */
final class Radio47883TrackInfoErrorToast implements Runnable {
    final Radio47883 radio;

    Radio47883TrackInfoErrorToast(Radio47883 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
         // Dismiss the loading dialog
         radio.removeDialog(3);
         // Show message indicating that we couldn't load the info
         Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
