/*
 * Removes dialog 3 and shows a long toast saying track info could not be got. The info fields are
 * left alone.
 */
package com.mivorio.dev315366.app310068;

import android.widget.Toast;

final class Radio47878NoTrackPost implements Runnable {
    final Radio47878 radio;

    Radio47878NoTrackPost(Radio47878 r) {
        radio = r;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
