package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

/**
 * Closing the track info dialog with its button clears showingTrackInfo.
 */
final class InfoOkListener implements DialogInterface.OnClickListener {

    final Radio47885 radio;

    InfoOkListener(Radio47885 ptr) {
        radio = ptr;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }

}
