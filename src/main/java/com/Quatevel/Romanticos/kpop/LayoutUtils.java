package com.Quatevel.Romanticos.kpop;

import android.content.Context;

public class LayoutUtils {
	/**
	 * Screens at least 600dp wide lay their lists out in columns.
	 */
	public static boolean isColumnLayout(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * The preferred width of one column, in pixels: 600dp.
	 */
	public static int getColumnWidth(Context context) {
		return (int) (600 * context.getResources().getDisplayMetrics().density);
	}
}
