/*
 * Error action for this screen, run when track info cannot be had; it needs the screen because the
 * dialog and the toast both act on it.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586548606_f0ac2e9e43_ErrorRunnable implements Runnable {
	/**
	 * The screen whose dialog is removed; it is also the toast's context.
	 */
	final Shoutcastradio_1586548606_f0ac2e9e43 owner;
	
	Shoutcastradio_1586548606_f0ac2e9e43_ErrorRunnable(Shoutcastradio_1586548606_f0ac2e9e43 owner) {
		this.owner = owner;
	}

	/**
	 * Closes dialog 3 and shows a toast. No selection fields change.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
