package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class Shoutcastradio_1586547726_f1f1957d56_ErrorRunnable implements Runnable
	{
	final /* synthetic */ Shoutcastradio_1586547726_f1f1957d56 activity;

	Shoutcastradio_1586547726_f1f1957d56_ErrorRunnable(Shoutcastradio_1586547726_f1f1957d56 activity)
		{
		this.activity = activity;
		}

	/**
	 * Removes dialog 3 and shows a toast, leaving the track fields and trackInfoReady as they
	 * were.
	 */
	@Override
	public final void run()
		{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
