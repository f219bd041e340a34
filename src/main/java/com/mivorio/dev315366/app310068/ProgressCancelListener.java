package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running lookup and forgets it.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {

    final Radio47885 radio;

    ProgressCancelListener(Radio47885 ptr) {
        radio = ptr;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        if (radio.trackInfoLoader != null) {
            radio.trackInfoLoader.cancel(true);
            radio.trackInfoLoader = null;
            radio.gettingTrackInfoItem = null;
            radio.removeDialog(3);
        }
    }

}
