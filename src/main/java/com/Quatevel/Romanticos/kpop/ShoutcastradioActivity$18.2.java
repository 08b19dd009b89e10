package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

final class ShoutcastradioActivity$18 implements Runnable {
	// =========================================================================
	@Override
	public final void run() {
		// Dialog 3 is removed first so it does not stay on screen behind the toast.
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final ShoutcastradioActivity outer;

	ShoutcastradioActivity$18(ShoutcastradioActivity activity)
	{
		super();
		outer = activity;
	}
}
