/*
 * Shows a long toast saying the track info could not be obtained. The screen is the toast's
 * context.
 */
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
	 * Closes dialog 3 before the toast.
	 */
	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
