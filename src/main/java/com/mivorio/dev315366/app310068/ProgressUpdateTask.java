/*
 * Updates the seek bar and the elapsed-time text from the service position. While audio plays it
 * reposts itself every second. Without a seek bar only the text changes, and the repost goes
 * through currentTimeView.
 */
package com.mivorio.dev315366.app310068;

final class ProgressUpdateTask implements Runnable
{
	final Radio47880 radio;

	ProgressUpdateTask(Radio47880 radio)
	{
		this.radio = radio;
	}

	public void run()
	{
		if (radio.audioService != null)
		{
			if (radio.seekBar != null)
			{
				int currentSeekSeconds = radio.audioService.getPosition();
				
				if (currentSeekSeconds != -1)
				{
					radio.seekBar.setProgress(currentSeekSeconds);
					radio.setTimeText(TimeFormatter.format(currentSeekSeconds));
				}
				else
				{
					// A position of -1 still reaches the seek bar, while the text shows 0:00.
					radio.seekBar.setProgress(currentSeekSeconds);
					radio.setTimeText("0:00");
				}
				
				// Rescheduling ends as soon as isPlaying is false, so the update has to be posted
				// again when playback resumes.
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			}
			else
			{	
				int currentSeekSeconds = radio.audioService.getPosition();
				
				if (currentSeekSeconds != -1)
					radio.setTimeText(TimeFormatter.format(currentSeekSeconds));
				else
					radio.setTimeText("0:00");
				
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
			}
		}
	}
}
