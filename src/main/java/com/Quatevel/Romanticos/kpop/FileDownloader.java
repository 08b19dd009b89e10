/*
 * IntentService that downloads one URL per queued intent to a file or directory through
 * HttpDownloader on its worker thread. It reports DOWNLOADING, PROGRESS, DOWNLOADED, ERROR and
 * CANCELLED through LocalBroadcastManager, copying the request's extras into each broadcast.
 * CANCEL intents are matched on the main thread in onStartCommand against the fromUri and
 * timestamp of the current request. A match sets the volatile cancelled flags, which the progress
 * listener returns to HttpDownloader and which onHandleIntent checks once the download returns.
 * onCreate must set localBroadcastManager before any broadcast is sent.
 */
package com.Quatevel.Romanticos.kpop;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * URI and timestamp of the request being handled, written on the worker thread and read by
	 * onStartCommand to decide whether a CANCEL applies.
	 */
	private volatile String fromUri;
	private volatile long timestamp;
	private volatile boolean cancelled;

	/**
	 * Listener of the latest download; it is replaced for each request, and a cancel or onDestroy
	 * sets its flag.
	 */
	volatile DownloadProgressListener progressListener;
	LocalBroadcastManager localBroadcastManager;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the target file on success, or at once when it exists and overwrite is false;
	 * returns null after an IOException (an ERROR broadcast is sent first) or when either argument
	 * is null.
	 */
	private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptedMimeTypes, boolean overwrite, Intent originalIntent) {
		File result = null;

		if(fromUri != null && toPath != null) {
			File file = new File(toPath);

			// For a directory target, the file name is guessed from the URL: a URL ending in
			// /media/song.mp3 with target /x gives /x/song.mp3.
			if(file.isDirectory()) {
				String httpFilename = URLUtil.guessFileName(fromUri, null, null);

				if(httpFilename == null) {
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				}

				file = new File(file, httpFilename);
			}

			// An existing file skips the Wi-Fi lock, the DOWNLOADING broadcast and the transfer,
			// yet onHandleIntent still reports it as DOWNLOADED.
			if(!overwrite && file.exists()) {

				return file;
			}

			WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");

			try {
				if(wifiLock != null) {
					// Not reference counted, so one release frees the lock however often it was
					// acquired; if acquire throws, the download goes ahead without the lock.
					wifiLock.setReferenceCounted(false);

					try {
						wifiLock.acquire();
					} catch(UnsupportedOperationException e) {
						e.printStackTrace();
					}
				}

				String filePath = file.getAbsolutePath();
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.DOWNLOADING");
				broadcastIntent.addCategory("android.intent.category.DEFAULT");

				if(originalIntent != null) {
					broadcastIntent.putExtras(originalIntent.getExtras());
				}

				broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.FROM_URI", fromUri);
				broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.TO_PATH", filePath);
				localBroadcastManager.sendBroadcast(broadcastIntent);

				// Stored in the field before the transfer starts so that a CANCEL arriving in
				// onStartCommand can flag this listener mid-download.
				progressListener = new DownloadProgressListener(fromUri, new Intent(originalIntent));
				HttpDownloader.download(fromUri, file, acceptHeader, unacceptedMimeTypes, progressListener);
				return file;
			} catch(IOException e) {
				e.printStackTrace();
				broadcastError(fromUri, e.getMessage(), originalIntent);
			} finally {
				if(wifiLock != null) {
					if(wifiLock.isHeld()) {
						wifiLock.release();
					}
				}
			}
		}

		return result;
	}

	private void broadcastCancelled(String fromUri, Intent originalIntent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.CANCELLED");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");

		if(originalIntent != null) {
			broadcastIntent.putExtras(originalIntent);
		}

		broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.FROM_URI", fromUri);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.ERROR");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");

		if(originalIntent != null) {
			broadcastIntent.putExtras(originalIntent);
		}

		broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.FROM_URI", fromUri);
		broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.ERROR_MESSAGE", errorMessage);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Flags the running request so the listener's next onProgress call reports cancellation.
		cancelled = true;

		if(progressListener != null) {
			progressListener.cancelled = true;
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A cancel is done in onStartCommand; it is queued only so that the service stops after it.
		if("com.Quatevel.Romanticos.kpop.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}

		// Reset per request so a cancel aimed at an earlier request does not carry over; a missing
		// timestamp reads as 0 and overwrite defaults to true.
		cancelled = false;
		fromUri = intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.FROM_URI");
		timestamp = intent.getLongExtra("com.Quatevel.Romanticos.kpop.extra.TIMESTAMP", 0);
		String toPath = intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptedMimeTypes = intent.getStringArrayListExtra("com.Quatevel.Romanticos.kpop.extra.UNACCEPTABLE_MIME_TYPES");
		boolean overwrite = intent.getBooleanExtra("com.Quatevel.Romanticos.kpop.extra.OVERWRITE", true);

		if(fromUri == null || toPath == null) {
			broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
		} else {
			File file = downloadFile(fromUri, toPath, acceptHeader, unacceptedMimeTypes, overwrite, intent);

			// A cancel wins over the result: CANCELLED is sent even when a file came back, and
			// DOWNLOADED is not.
			if(cancelled) {
				broadcastCancelled(fromUri, intent);
			} else {
				if(file != null) {
					String filePath = file.getAbsolutePath();

					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.DOWNLOADED");
					broadcastIntent.addCategory("android.intent.category.DEFAULT");

					if(intent != null) {
						broadcastIntent.putExtras(intent.getExtras());
					}

					broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.FROM_URI", fromUri);
					broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.TO_PATH", filePath);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();

			if(action != null && action.equals("com.Quatevel.Romanticos.kpop.FileDownloader.action.CANCEL")) {
				String fromUri = intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.FROM_URI");
				long timestamp = intent.getLongExtra("com.Quatevel.Romanticos.kpop.extra.TIMESTAMP", 0);
				// A cancel is accepted when either timestamp is 0 or it is not older than the
				// current request: with a current timestamp of 1000, a cancel at 900 is ignored
				// and one at 1000 is accepted.
				boolean timestampAccepted = (timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp);

				// A null URI cancels whatever is running, ignoring timestamps; an empty URI
				// matches nothing.
				if(fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && timestampAccepted)) {
					cancelled = true;

					if(progressListener != null) {
						progressListener.cancelled = true;
					}
				}
			}
		}

		// The intent is still queued, cancel included, so onHandleIntent receives it and returns
		// at once.
		return super.onStartCommand(intent, flags, startId);
	}

	final class DownloadProgressListener implements HttpDownloader.ProgressListener {
		private String fromUri;
		private Intent originalIntent;
		private long totalBytes;
		volatile boolean cancelled;

		DownloadProgressListener(String fromUri, Intent originalIntent) {
			this.fromUri = fromUri;
			this.originalIntent = originalIntent;
		}

		@Override
		public final int getChunkSize() {
			// The chunk is 5% of the total size but never under 2097152 bytes: 100,000,000 total
			// bytes gives 5,000,000; 10,000,000 gives 500,000, so 2097152 is used, as it is while
			// totalBytes is still 0.
			double re = this.totalBytes * 0.05;
			return Math.max((int)re, 2097152);
		}

		@Override
		public final boolean onProgress(long progressBytes) {
			// Once cancelled, no PROGRESS broadcast is sent, and the returned true tells
			// HttpDownloader that the download was cancelled.
			if(!cancelled) {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.PROGRESS");
				broadcastIntent.addCategory("android.intent.category.DEFAULT");

				if(originalIntent != null) {
					broadcastIntent.putExtras(originalIntent.getExtras());
				}

				broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.FROM_URI", fromUri);
				broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.PROGRESS_BYTES", progressBytes);
				broadcastIntent.putExtra("com.Quatevel.Romanticos.kpop.extra.TOTAL_BYTES", totalBytes);
				localBroadcastManager.sendBroadcast(broadcastIntent);
			}

			return cancelled;
		}

		@Override
		public final void setTotalBytes(long size) {
			this.totalBytes = size;
		}
	}
}
