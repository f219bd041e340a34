/*
 * Clears showingTrackInfo when the info dialog is cancelled, the same as pressing its button.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio47879 radio;

    TrackInfoCancelListener(Radio47879 r) {
        radio = r;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
