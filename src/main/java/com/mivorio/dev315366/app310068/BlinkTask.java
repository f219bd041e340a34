package com.mivorio.dev315366.app310068;

final class BlinkTask implements Runnable {
  final Radio47877 radio;

  BlinkTask(Radio47877 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    // Each run flips the time view between visible (0) and invisible (4), so repeated runs make it
    // blink. timeBlinkVisible serves as the toggle.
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
