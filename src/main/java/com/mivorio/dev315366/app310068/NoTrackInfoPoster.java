package com.mivorio.dev315366.app310068;

import android.widget.Toast;

/**
 * Closes dialog 3 when there is no item to look up, and says so in a toast.
 */
final class NoTrackInfoPoster implements Runnable {

    final Radio47885 radio;

    NoTrackInfoPoster(Radio47885 ptr) {
        radio = ptr;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
