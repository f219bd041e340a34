/*
 * Restores the track-info scroll view to the vertical offset stored in radio.trackInfoScrollY,
 * keeping x at 0.
 */
package com.mivorio.dev315366.app310068;

import android.widget.ScrollView;

final class ScrollToTask implements Runnable {
  final Radio47877 radio;
  final ScrollView scrollView;

  ScrollToTask(Radio47877 radio, ScrollView scrollView) {
    this.radio = radio;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
