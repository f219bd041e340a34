/*
 * Shows the service position on the seek bar and in the time text, and reposts timeUpdater every
 * second while playing. When there is no seek bar, only the text updates and timeView carries the
 * repost.
 */
package com.mivorio.dev315366.app310068;

final class Radio47881ProgressUpdateTask implements Runnable
{
	final Radio47881 radio;
	
	Radio47881ProgressUpdateTask(Radio47881 radio)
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
					// At -1 the seek bar still receives -1 while the text reads 0:00.
					radio.seekBar.setProgress(currentSeekSeconds);
					radio.setTimeText("0:00");
				}

				// Posting stops when playback stops, and it is not restarted from here.
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
			}
			else
			{
				int currentSeekSeconds = radio.audioService.getPosition();

				if (currentSeekSeconds != -1)
					radio.setTimeText(TimeFormatter.format(currentSeekSeconds));
				else
					radio.setTimeText("0:00");

				if (radio.audioService.isPlaying())
					radio.timeView.postDelayed(radio.timeUpdater, 1000L);
			}
		}
	}
}
