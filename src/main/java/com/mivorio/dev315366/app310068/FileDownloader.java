/*
 * Downloads one file per start intent and reports the DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED
 * and ERROR stages as broadcasts. onHandleIntent runs on the IntentService worker thread: it reads
 * the extras, calls downloadFile, then broadcasts either CANCELLED or DOWNLOADED. downloadFile
 * holds a Wi-Fi lock while HttpDownloader streams into the destination with a DownloadProgress
 * built from this service. Cancellation arrives through onStartCommand or onDestroy on the main
 * thread. They share state with the worker through the volatile cancelled and sourceUri fields and
 * the finished flag of the current DownloadProgress.
 */
package com.mivorio.dev315366.app310068;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} that downloads a file and reports its progress,
 * completion, cancellation and errors through broadcasts.
 */
public class FileDownloader extends IntentService {
	/**
	 * Volatile because it is written on the main thread (onStartCommand, onDestroy) and read on
	 * the worker thread after the download returns.
	 */
	private volatile boolean cancelled;
	/**
	 * Set by onHandleIntent before each download so that a CANCEL carrying a FROM_URI can be
	 * matched against the download in progress.
	 */
	private volatile String sourceUri;
	/**
	 * Replaced at the start of every download, so a cancel only marks the object handed to the
	 * current HttpDownloader call.
	 */
	DownloadProgress downloadProgress;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the target file on success, or when the file already exists and overwrite is false.
	 * Returns null for null arguments or after an IOException, which is also broadcast as ERROR.
	 */
	private File downloadFile(String srcUri, String dstPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
		if (srcUri == null || dstPath == null) {
			return null;
		}

		File dstFile = new File(dstPath);
		if (dstFile.isDirectory()) {
			String srcFileName = URLUtil.guessFileName(srcUri, null, null);
			if (srcFileName == null) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			dstFile = new File(dstFile, srcFileName);
		}

		// An existing file counts as success without any network access or DOWNLOADING broadcast.
		if (!overwrite && dstFile.exists()) {
			return dstFile;
		}

		File downloadedFile = null;

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (wifiLock != null) {
				// Without reference counting, the single release in finally frees the lock however
				// many acquires happened.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException ex) {
					ex.printStackTrace();
				}
			}

			String dstFilePath = dstFile.getAbsolutePath();

			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev315366.app310068.FileDownloader.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", srcUri);
			intent.putExtra("com.mivorio.dev315366.app310068.extra.TO_PATH", dstFilePath);
			sendBroadcast(intent);

			// Stored in the field before the transfer starts so that a cancel arriving
			// mid-download can set its finished flag.
			this.downloadProgress = new DownloadProgress(this, srcUri);
			DownloadProgress progress = this.downloadProgress;
			if (srcUri == null) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection conn = HttpDownloader.openConnection(srcUri, acceptHeader, null, 30000, 60000);
			// A null connection skips the transfer, yet still falls through to report dstFile as
			// downloaded.
			if (conn != null) {
				if (unacceptableMimeTypes == null || !HttpDownloader.hasUnacceptableType(conn, unacceptableMimeTypes)) {
					HttpDownloader.download(conn, dstFile, progress);
				} else {
					// FileNotFoundException is an IOException, so the catch below turns it into an
					// ERROR broadcast and a null result.
					throw new FileNotFoundException("Unacceptable content-type.");
				}
			}
			downloadedFile = dstFile;
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(srcUri, e.getMessage());
		} finally {
			// Runs on success and on failure, so the Wi-Fi lock never outlives the download.
			if (wifiLock != null) {
				if (wifiLock.isHeld()) {
					wifiLock.release();
				}
			}
		}
		return downloadedFile;
	}

	private void broadcastCancelled(String uriStr) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app310068.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", uriStr);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}

	private void broadcastError(String uriStr, String errorMsg) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app310068.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", uriStr);
		intent.putExtra("com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE", errorMsg);
		sendBroadcast(intent);
	}

	final void broadcastProgress(String uriStr, long currLen, long contentLen) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app310068.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", uriStr);
		intent.putExtra("com.mivorio.dev315366.app310068.extra.PROGRESS_BYTES", currLen);
		intent.putExtra("com.mivorio.dev315366.app310068.extra.TOTAL_BYTES", contentLen);
		sendBroadcast(intent);
	}

	/**
	 * Swaps the argument order: updateProgress(u, 1000, 250) broadcasts PROGRESS_BYTES 250 and
	 * TOTAL_BYTES 1000.
	 */
	final void updateProgress(String uriStr, long contentLen, long currLen) {
		broadcastProgress(uriStr, currLen, contentLen);
	}

	@Override
	public void onDestroy() {
		// Marks any running download as cancelled, so onHandleIntent broadcasts CANCELLED instead
		// of DOWNLOADED.
		cancelled = true;
		if (this.downloadProgress != null) {
			this.downloadProgress.finished = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// onStartCommand has handled a CANCEL already; it is not a download
		if ("com.mivorio.dev315366.app310068.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		this.sourceUri = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev315366.app310068.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true, so an existing file is downloaded again unless the caller
		// passes false.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev315366.app310068.extra.OVERWRITE", true);
		if (sourceUri == null || toPath == null) {
			// The URI may be null here, so receivers can get an ERROR with a null FROM_URI.
			broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
			return;
		}

		final File downloadedFile = downloadFile(sourceUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);

		// Checked before the result, so a cancel wins even when downloadFile returned a file.
		if (cancelled) {
			broadcastCancelled(sourceUri);
		} else if (downloadedFile != null) {
			final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", false);
			Intent downloadedIntent = new Intent();
			downloadedIntent.setAction("com.mivorio.dev315366.app310068.FileDownloader.broadcast.DOWNLOADED");
			downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			downloadedIntent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", sourceUri);
			downloadedIntent.putExtra("com.mivorio.dev315366.app310068.extra.TO_PATH", downloadedFile.getAbsolutePath());
			downloadedIntent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", autoplay);
			sendBroadcast(downloadedIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ((action != null) && action.equals("com.mivorio.dev315366.app310068.FileDownloader.action.CANCEL")) {
				String fromUri = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.FROM_URI");
				// a missing URI cancels any download; otherwise it must match the current one
				if ((fromUri == null) || ((fromUri.length() > 0) && fromUri.equals(this.sourceUri))) {
					this.cancelled = true;
					if (this.downloadProgress != null) {
						this.downloadProgress.finished = true;
					}
					broadcastCancelled(this.sourceUri);
					stopSelf();
				}
			}
		}
		// The super call queues every intent, CANCEL included, which is why onHandleIntent ignores
		// the CANCEL action.
		return super.onStartCommand(intent, flags, startId);
	}
}
