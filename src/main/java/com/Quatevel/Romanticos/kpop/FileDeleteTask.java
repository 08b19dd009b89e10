package com.Quatevel.Romanticos.kpop;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file in the background and tells the callback on the main thread whether it was
 * deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	public interface DeleteCallback {
		void onDeleted(boolean success);
	}

	private final DeleteCallback callback;

	public FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return new File(paths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
