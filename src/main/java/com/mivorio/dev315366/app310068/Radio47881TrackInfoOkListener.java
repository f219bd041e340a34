/*
 * Clears the owner's showingTrackInfo flag when any button of the attached dialog is clicked; the
 * button clicked is ignored.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47881TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio47881 radio;

    Radio47881TrackInfoOkListener(Radio47881 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
