package com.mivorio.dev315366.app310068;

import android.view.View;

final class BlinkTask implements Runnable {
  final Radio47877 radio;

  BlinkTask(Radio47877 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    // Each run flips the time view between visible and invisible, so repeated runs make it
    // blink. timeBlinkVisible serves as the toggle.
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
