/*
 * When the attached dialog is cancelled, stops any running track-info task and clears the task and
 * the pending item through Radio47883's helpers. It also removes the loading dialog (id 3).
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47883CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio47883 radio;

    Radio47883CancelTaskOnCancelListener(Radio47883 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, nothing happens.
        if (radio.trackInfoTask != null) {
            // Cancel the loading task
            radio.trackInfoTask.cancel(true);
            Radio47883.clearTrackInfoTask(radio);
            Radio47883.clearPendingTrackInfoItem(radio);
            radio.removeDialog(3);
        }
    }
}
