package com.mivorio.dev315366.app310068;

import android.view.View;

final class Radio47878BlinkTask implements Runnable {
  final Radio47878 radio;

  Radio47878BlinkTask(Radio47878 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    // Each run flips the time view between visible and invisible, so repeated runs blink.
    // timeBlinkVisible is the toggle.
    if (this.radio.currentTimeView != null) {
      if (this.radio.timeBlinkVisible) {
        this.radio.currentTimeView.setVisibility(View.VISIBLE);
      } else {
        this.radio.currentTimeView.setVisibility(View.INVISIBLE);
      }

      this.radio.timeBlinkVisible = (!this.radio.timeBlinkVisible);
    }
  }
}
