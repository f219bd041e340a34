/*
 * Scrolls the given ScrollView to Radio47879's trackInfoScrollY, read at run time, with the
 * horizontal offset kept at 0.
 */
package com.mivorio.dev315366.app310068;

import android.widget.ScrollView;

final class Radio47879ScrollPositionRestorer implements Runnable {
    final Radio47879 radio;
    final ScrollView scrollView;

    Radio47879ScrollPositionRestorer(Radio47879 r, ScrollView sv) {
        radio = r;
        scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
