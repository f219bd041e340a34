package com.mivorio.dev315366.app310068;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, driven by reserved. Nothing
 * happens without the view.
 */
final class DialogBlinkTask implements Runnable
{
	final Radio47880 radio;
	
	DialogBlinkTask(Radio47880 radio)
	{
		this.radio = radio;
	}
	
	public void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.reserved)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);

			radio.reserved = !radio.reserved ? true : false;
		}
	}
}
