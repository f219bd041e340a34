/*
 * Clears the owner's showingTrackInfo flag when the attached dialog is cancelled, so the flag no
 * longer marks track info as shown.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47883TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio47883 radio;

    Radio47883TrackInfoCancelListener(Radio47883 radio) {
        this.radio = radio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
