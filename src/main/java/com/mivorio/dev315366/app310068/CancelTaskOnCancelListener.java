/*
 * When the attached dialog is cancelled, stops any pending track-info load, clears the task and
 * the pending item on the owner, and removes the loading dialog (id 3).
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Radio47881 radio;

    CancelTaskOnCancelListener(Radio47881 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no load pending, nothing is done.
        if (radio.loadTask != null) {
            radio.loadTask.cancel(true);
            radio.loadTask = null;
            radio.gettingTrackInfo = null;
            radio.removeDialog(3);
        }
    }
}
