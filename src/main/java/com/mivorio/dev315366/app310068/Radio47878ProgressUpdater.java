/*
 * Refreshes Radio47878's seek bar and current-time text from the player position. It reposts
 * radio.positionRunnable after 1000 ms only while the service reports playing, so updates stop by
 * themselves when playback halts.
 */
package com.mivorio.dev315366.app310068;

final class Radio47878ProgressUpdater implements Runnable {
  final Radio47878 radio;

  Radio47878ProgressUpdater(Radio47878 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (this.radio.audioService == null) {
      return;
    }
    if (this.radio.seekBar != null) {
      int position = this.radio.audioService.getPosition();

      // -1 signals that no position is known, so 0:00 is shown.
      if (position != -1) {
        this.radio.seekBar.setProgress(position);
        this.radio.setCurrentTime(TimeFormatter.format(position));
      } else {
        this.radio.seekBar.setProgress(position);
        this.radio.setCurrentTime("0:00");
      }

      if (this.radio.audioService.isPlaying())
        this.radio.seekBar.postDelayed(this.radio.positionRunnable, 1000L);

    } else {
      // With no seek bar, only the text is updated, and currentTimeView carries the repost.
      int position = this.radio.audioService.getPosition();
      if (position != -1) {
        this.radio.setCurrentTime(TimeFormatter.format(position));
      } else {
        this.radio.setCurrentTime("0:00");
      }

      if (this.radio.audioService.isPlaying())
        this.radio.currentTimeView.postDelayed(this.radio.positionRunnable,
            1000L);
    }
  }
}
