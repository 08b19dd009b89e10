package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

/**
 * TrackInfoErrorTask removes the wait dialog and reports that the track info
 * could not be retrieved.
 */
final class TrackInfoErrorTask implements Runnable 
{
	TrackInfoErrorTask(final ShoutcastradioActivity showTrackInfo)
	{
		outer = showTrackInfo;
	}

	/**
	 * Removes a dialog and shows a Toast, so it must run on the UI thread.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public final void run()
	{
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	private final ShoutcastradioActivity outer;
}
