package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.content.Intent;

public class ActivityNavigator {
	/**
	 * Starts the activity with the given fully qualified class name.
	 */
	public static void launch(Context context, String className) {
		context.startActivity(new Intent().setClassName(context, className));
	}
}
