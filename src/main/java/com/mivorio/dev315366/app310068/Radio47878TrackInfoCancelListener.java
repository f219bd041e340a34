/*
 * Clears showingTrackInfo when the info dialog is cancelled, the same as the OK button listener
 * does.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47878TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio47878 radio;

    Radio47878TrackInfoCancelListener(Radio47878 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
