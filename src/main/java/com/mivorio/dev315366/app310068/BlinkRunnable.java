/*
 * Makes the owner's current-time label blink: each run applies the shared timeBlinkVisible flag to
 * the label, then flips it, so repeated runs alternate shown and hidden.
 */
package com.mivorio.dev315366.app310068;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio47883 radio;

    BlinkRunnable(Radio47883 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no label, the flag is not flipped either.
        if (radio.currentTimeView != null) {
            //Change the visibility
            if (radio.timeBlinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Toggle so that the label 'blinks' on each run
            radio.timeBlinkVisible = !radio.timeBlinkVisible;
        }
    }
}
