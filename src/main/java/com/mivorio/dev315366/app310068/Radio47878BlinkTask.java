package com.mivorio.dev315366.app310068;

final class Radio47878BlinkTask implements Runnable {
  final Radio47878 radio;

  Radio47878BlinkTask(Radio47878 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    // Each run flips the time view between visible (0) and invisible (4), so repeated runs blink.
    // timeBlinkVisible is the toggle.
    if (this.radio.currentTimeView != null) {
      if (this.radio.timeBlinkVisible) {
        this.radio.currentTimeView.setVisibility(0);
      } else {
        this.radio.currentTimeView.setVisibility(4);
      }

      this.radio.timeBlinkVisible = (!this.radio.timeBlinkVisible);
    }
  }
}
