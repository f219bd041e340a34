/*
 * Cancelling while trackLoadTask is set cancels it with true, clears it and pendingTrack, and
 * removes dialog 3. With no task set, the cancel does nothing.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio47879 radio;

    TrackInfoProgressCancelListener(Radio47879 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackLoadTask != null) {
            radio.trackLoadTask.cancel(true);
            radio.trackLoadTask = null;
            radio.pendingTrack = null;
            radio.removeDialog(3);
        }
    }
}
