/*
 * Shows the player's position on the seek bar and in the time text. While playback continues it
 * reposts radio.positionRunnable every 1000 ms; once playing stops, the chain ends.
 */
package com.mivorio.dev315366.app310068;

final class ProgressUpdater implements Runnable {
  final Radio47877 radio;

  ProgressUpdater(Radio47877 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (this.radio.audioService == null) {
      return;
    }
    if (this.radio.seekBar != null) {
      int position = this.radio.audioService.getPosition();

      // A position of -1 means none is available, so the text falls back to 0:00.
      if (position != -1) {
        this.radio.seekBar.setProgress(position);
        this.radio.setTimeText(TimeFormatter.format(position));
      } else {
        this.radio.seekBar.setProgress(position);
        this.radio.setTimeText("0:00");
      }

      if (this.radio.audioService.isPlaying())
        this.radio.seekBar.postDelayed(this.radio.positionRunnable, 1000L);

    } else {
      // With no seek bar, the time view hosts the delayed repost instead.
      int position = this.radio.audioService.getPosition();
      if (position != -1) {
        this.radio.setTimeText(TimeFormatter.format(position));
      } else {
        this.radio.setTimeText("0:00");
      }

      if (this.radio.audioService.isPlaying())
        this.radio.currentTimeView.postDelayed(this.radio.positionRunnable,
            1000L);
    }
  }
}
