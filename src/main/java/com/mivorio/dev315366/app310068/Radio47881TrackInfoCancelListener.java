/*
 * Clears the owner's showingTrackInfo flag when the attached dialog is cancelled, so the flag no
 * longer marks track info as shown.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47881TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio47881 radio;

    Radio47881TrackInfoCancelListener(Radio47881 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
