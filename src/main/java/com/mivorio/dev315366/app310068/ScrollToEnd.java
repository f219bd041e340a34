package com.mivorio.dev315366.app310068;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog to its saved vertical offset, trackInfoScrollY.
 */
final class ScrollToEnd implements Runnable {

    final Radio47885 radio;
    final ScrollView scrollView;

    ScrollToEnd(Radio47885 ptr, ScrollView scrollview) {
        radio = ptr;
        scrollView = scrollview;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
