/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked;
 * the button index is ignored.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {

    final Radio47884 radio;
    
    ClickDismissListener(Radio47884 ptr) {
        radio = ptr;
    }
    
    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        radio.showingTrackInfo = false;
    }

}
