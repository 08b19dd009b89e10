/*
 * Failure path for this screen's info requests: closes progress dialog 3 and shows a long toast
 * that track info could not be fetched.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586547143_03fced3eae_ErrorRunnable implements Runnable {

	Shoutcastradio_1586547143_03fced3eae_ErrorRunnable(Shoutcastradio_1586547143_03fced3eae outer) {
		owner = outer;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		// Dialog 3 is removed before the toast is shown.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Shoutcastradio_1586547143_03fced3eae owner;
}
