/*
 * Cancelling while a lookup runs cancels infoTask with true, clears it and infoItem, and removes
 * dialog 3. When no task is set, nothing happens.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47878TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio47878 radio;

    Radio47878TrackInfoProgressCancelListener(Radio47878 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.infoItem = null;
            radio.infoTask = null;
            radio.removeDialog(3);
        }
    }
}
