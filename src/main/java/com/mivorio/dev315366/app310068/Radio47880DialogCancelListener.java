package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class Radio47880DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio47880 radio;

	Radio47880DialogCancelListener(Radio47880 radio)
	{
		this.radio = radio;
	}

	/**
	 * Cancelling the dialog clears showingTrackInfo, as a button click does in
	 * Radio47880DialogClickListener.
	 */
	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
