package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

/**
 * OK button counterpart of the cancel listener. Both must clear showingTrackInfo.
 */
final class LegacyTrackInfoOkListener implements DialogInterface.OnClickListener {
    final Radio47878 radio;

    LegacyTrackInfoOkListener(Radio47878 r) {
        radio = r;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
