/*
 * Failure path for this screen's info requests, created per request by the screen's
 * createErrorRunnable: closes progress dialog 3, then shows a long toast about unavailable track
 * info.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586547080_60927a7b95_ErrorRunnable implements Runnable
{
	final Shoutcastradio_1586547080_60927a7b95 owner;
	
	Shoutcastradio_1586547080_60927a7b95_ErrorRunnable(final Shoutcastradio_1586547080_60927a7b95 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		// Dialog 3 is removed before the message appears.
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
