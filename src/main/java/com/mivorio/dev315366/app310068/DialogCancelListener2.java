package com.mivorio.dev315366.app310068;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener
{
	final Radio47880 radio;

	DialogCancelListener2(Radio47880 radio)
	{
		this.radio = radio;
	}

	/**
	 * Cancelling the dialog clears showingTrackInfo, as a button click does in
	 * DialogClickListener2.
	 */
	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
