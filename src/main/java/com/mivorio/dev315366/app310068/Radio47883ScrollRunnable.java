/*
 * Scrolls the given view back to the owner's stored vertical offset, trackInfoScrollY, with the
 * horizontal offset fixed at zero.
 */
package com.mivorio.dev315366.app310068;

import android.widget.ScrollView;

final class Radio47883ScrollRunnable implements Runnable {
    final Radio47883 radio;
    final ScrollView view;

    Radio47883ScrollRunnable(Radio47883 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
