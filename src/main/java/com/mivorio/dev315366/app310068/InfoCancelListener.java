/*
 * Holds the screen it was built for; on cancel it writes false to that screen's showingTrackInfo
 * field.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog clears showingTrackInfo.
 */
final class InfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio47885 radio;

    InfoCancelListener(Radio47885 ptr) {
        radio = ptr;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }

}
