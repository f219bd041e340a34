package com.mivorio.dev315366.app310068;

import android.view.View;

final class Radio47885BlinkRunnable implements Runnable {

    final Radio47885 radio;
    
    Radio47885BlinkRunnable(Radio47885 ptr) {
        radio = ptr;
    }
    
    @Override
    public void run() {
        // Shows the view when timeBlinkVisible is true and hides it otherwise, then flips
        // timeBlinkVisible, so repeated posts make it blink.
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
