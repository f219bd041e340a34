/*
 * Clears the owner's showingTrackInfo flag when any button of the attached dialog is clicked; the
 * button clicked is ignored.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47883TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio47883 radio;

    Radio47883TrackInfoOkListener(Radio47883 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
