package com.mivorio.dev315366.app310068;

/**
 * Refreshes the position display. timeUpdateRunnable is reposted each second only while playing,
 * so updates stop when playback stops.
 */
final class ProgressUpdateRunnable implements Runnable {
    final Radio47883 radio;

    ProgressUpdateRunnable(Radio47883 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                // Update the seekbar and the time text
                int currentTime = radio.audioService.getPosition();
                // -1 means no position: the bar is set to -1 as well, and the text reads 0:00.
                if (currentTime != -1) {
                    // set the value to the position
                    radio.seekBar.setProgress(currentTime);
                    // Set the text
                    Radio47883.showCurrentTime(radio, Radio47883.formatPosition(currentTime));
                } else {
                    // Clear the progress position
                    radio.seekBar.setProgress(currentTime);
                    Radio47883.showCurrentTime(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Post an update every second
                    radio.seekBar.postDelayed(radio.timeUpdateRunnable, 1000L);
                }
            } else {
                // No seekbar, just update the text with the current time
                int currentTime = radio.audioService.getPosition();
                if (currentTime != -1) {
                    // set the value to the position
                    Radio47883.showCurrentTime(radio, Radio47883.formatPosition(currentTime));
                } else {
                    Radio47883.showCurrentTime(radio, "0:00");
                }

                // Without a seek bar the repost goes through currentTimeView, which must then be
                // non-null.
                if (radio.audioService.isPlaying()) {
                    // Post an update every second
                    radio.currentTimeView.postDelayed(radio.timeUpdateRunnable, 1000L);
                }
            }
        }
    }
}
