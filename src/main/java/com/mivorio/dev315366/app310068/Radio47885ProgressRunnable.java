/*
 * Updates the elapsed-time display from the audio service's position. While the service reports
 * playing, it reposts radio.progressUpdater after 1000 ms, so updates continue only while playback
 * runs.
 */
package com.mivorio.dev315366.app310068;

final class Radio47885ProgressRunnable implements Runnable {

    final Radio47885 radio;
    
    Radio47885ProgressRunnable(Radio47885 ptr) {
        radio = ptr;
    }
    
    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int pos = radio.audioService.getPosition();
                // For -1 the raw value still goes to the seek bar, but the text falls back to
                // 0:00.
                if (pos != -1) {
                    radio.seekBar.setProgress(pos);
                    radio.setElapsedTime(TimeFormatter.format(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setElapsedTime("0:00");
                }
                if (radio.audioService.isPlaying()) 
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000); 
            } else {
                // Without a seek bar the repost goes through timeCurrentView, so that view must
                // exist while playing.
                int pos = radio.audioService.getPosition();
                if (pos != -1) {
                    radio.setElapsedTime(TimeFormatter.format(pos));
                } else {
                    radio.setElapsedTime("0:00");
                }
                if (radio.audioService.isPlaying()) 
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000); 
            }
        }
    }

}
