package com.mivorio.dev315366.app310068;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the dialogs the screens share: dialog id 0, the about dialog.
 */
public final class DialogFactory {

	private DialogFactory() {
	}

	public static Dialog createAboutDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.about_text)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
