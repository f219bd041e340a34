/*
 * Dialog button handler that marks Radio47880's track info as no longer showing; together with the
 * cancel listener, both button and cancel dismissals reset that flag.
 */
package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47880DialogClickListener implements DialogInterface.OnClickListener
{
	final Radio47880 radio;

	Radio47880DialogClickListener(Radio47880 radio)
	{
		this.radio = radio;
	}

	/**
	 * Any button, whatever which is, clears showingTrackInfo.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
