/*
 * Clears showingTrackInfo on a button press in the info dialog, whichever button index arrives.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47878TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio47878 radio;

    Radio47878TrackInfoOkListener(Radio47878 r) {
        radio = r;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
