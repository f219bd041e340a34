package com.mivorio.dev315366.app310068;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
	final Radio47880 radio;
	
	TrackInfoErrorToast(Radio47880 radio)
	{
		this.radio = radio;
	}
	
	/**
	 * Closes dialog 3 before the toast. A duration of 1 is Toast.LENGTH_LONG.
	 */
	public void run()
	{
		radio.removeDialog(3);
		Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, 1);
		toast.show();
	}
}
