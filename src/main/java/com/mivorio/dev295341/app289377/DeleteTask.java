/*
 * One-shot AsyncTask: the path goes through File.delete on a background thread, and the boolean
 * result reaches the callback on the main thread.
 */
package com.mivorio.dev295341.app289377;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the file given to execute off the main thread and reports the result to its callback.
 */
final class DeleteTask extends AsyncTask<String, Void, Boolean> {
	final DeleteCallback callback;

	DeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Only the first parameter is used; File.delete returns false when nothing was deleted,
		// including when the file is missing.
		return Boolean.valueOf(new File(params[0]).delete());
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted.booleanValue());
	}
}
