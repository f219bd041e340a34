package com.mivorio.dev315366.app310068;

import android.view.View;

/**
 * Each run flips timeView between visible and invisible, driven by timeBlinkVisible. Nothing
 * happens without the view.
 */
final class Radio47881BlinkTask implements Runnable
{
	final Radio47881 radio;
	
	Radio47881BlinkTask(Radio47881 radio)
	{
		this.radio = radio;
	}
	
	public void run()
	{
		if (radio.timeView != null)
		{
			if (radio.timeBlinkVisible)
				radio.timeView.setVisibility(View.VISIBLE);
			else
				radio.timeView.setVisibility(View.INVISIBLE);

			radio.timeBlinkVisible = !radio.timeBlinkVisible;
		}
	}
}
