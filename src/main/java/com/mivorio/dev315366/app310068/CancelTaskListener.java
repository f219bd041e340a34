/*
 * Cancelling the progress dialog stops any running track-info load, clears the pending item and
 * removes dialog 3. When no loader is set, nothing happens.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	final Radio47880 radio;
	
	CancelTaskListener(Radio47880 radio)
	{
		this.radio = radio;
	}
	
	public void onCancel(DialogInterface dialog)
	{
		if (radio.trackInfoLoader != null)
		{
			radio.trackInfoLoader.cancel(true);
			radio.trackInfoLoader = null;
			radio.pendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
