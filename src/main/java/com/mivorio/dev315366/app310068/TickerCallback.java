/*
 * Each run applies timeBlinkVisible to the elapsed-time view and then flips it, so repeated runs
 * alternately show and hide the view. It does not repost itself.
 */
package com.mivorio.dev315366.app310068;

import android.view.View;

final class TickerCallback implements Runnable {
    final Radio47879 radio;

    TickerCallback(Radio47879 r) {
        radio = r;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.timeBlinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.timeBlinkVisible = !radio.timeBlinkVisible;
        }
    }
}
