/*
 * Scrolls the given view to x 0 and to the trackInfoScrollY value read when this runs, not when it
 * was created.
 */
package com.mivorio.dev315366.app310068;

import android.widget.ScrollView;

final class Radio47884ScrollRunnable implements Runnable { 

    final Radio47884 radio;
    final ScrollView scrollView;
    
    Radio47884ScrollRunnable(Radio47884 ptr, ScrollView scrollview) {
        radio = ptr;
        scrollView = scrollview;
    }
    
    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
