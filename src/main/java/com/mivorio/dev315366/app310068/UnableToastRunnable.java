/*
 * Closes dialog 3, then shows the unable_to_get_track_info message as a long toast with the
 * activity as context.
 */
package com.mivorio.dev315366.app310068;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable {
    
    final Radio47884 radio;
    
    UnableToastRunnable(Radio47884 ptr) {
        radio = ptr;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
