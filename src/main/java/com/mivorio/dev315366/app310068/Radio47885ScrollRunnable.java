package com.mivorio.dev315366.app310068;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog to its saved vertical offset, trackInfoScrollY.
 */
final class Radio47885ScrollRunnable implements Runnable {

    final Radio47885 radio;
    final ScrollView scrollView;

    Radio47885ScrollRunnable(Radio47885 ptr, ScrollView scrollview) {
        radio = ptr;
        scrollView = scrollview;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
