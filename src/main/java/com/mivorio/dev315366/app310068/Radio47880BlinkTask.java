package com.mivorio.dev315366.app310068;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, driven by timeBlinkVisible. Nothing
 * happens without the view.
 */
final class Radio47880BlinkTask implements Runnable
{
	final Radio47880 radio;
	
	Radio47880BlinkTask(Radio47880 radio)
	{
		this.radio = radio;
	}
	
	public void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.timeBlinkVisible)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);

			radio.timeBlinkVisible = !radio.timeBlinkVisible;
		}
	}
}
