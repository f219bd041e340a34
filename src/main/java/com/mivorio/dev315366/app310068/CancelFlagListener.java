/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {

    final Radio47884 radio;
    
    CancelFlagListener(Radio47884 ptr) {
        radio = ptr;
    }
    
    @Override
    public void onCancel(DialogInterface dialoginterface) {
        radio.showingTrackInfo = false;
    }

}
