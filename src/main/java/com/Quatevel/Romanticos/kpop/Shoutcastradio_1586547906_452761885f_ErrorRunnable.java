/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using outer as the Context.
 */
package com.Quatevel.Romanticos.kpop;

import android.widget.Toast;

 final class Shoutcastradio_1586547906_452761885f_ErrorRunnable
 implements Runnable
{

 @Override
 public final void run()
 {
  outer.removeDialog(3);
  Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
 }

 Shoutcastradio_1586547906_452761885f_ErrorRunnable(Shoutcastradio_1586547906_452761885f activity)
 {
	 outer = activity;
 }

 final Shoutcastradio_1586547906_452761885f outer;
}
