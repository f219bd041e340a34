package com.mivorio.dev315366.app310068;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file in the background and hands the outcome to its DeleteCallback.
 */
final class FileDeleteTask extends AsyncTask {
	final DeleteCallback callback;

	FileDeleteTask(DeleteCallback cb) {
		callback=cb;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return Boolean.valueOf(new File((String)params[0]).delete());
	}

	@Override
	protected void onPostExecute(Object result) {
		callback.onDeleted(((Boolean)result).booleanValue());
	}
}
