package com.mivorio.dev315366.app310068;

import android.view.View;

final class Radio47884BlinkRunnable implements Runnable {

    final Radio47884 radio;
    
    Radio47884BlinkRunnable(Radio47884 ptr) {
        radio = ptr;
    }
    
    @Override
    public void run() {
        // Each run shows or hides the time view and then flips timeBlinkVisible, so repeated posts
        // make it blink. It does not repost itself.
        if (radio.currentTimeView != null) {
            if (radio.timeBlinkVisible)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.timeBlinkVisible = !radio.timeBlinkVisible;
        }
    }

}
