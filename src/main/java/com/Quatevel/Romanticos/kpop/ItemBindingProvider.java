package com.Quatevel.Romanticos.kpop;

import android.content.Context;

/**
 * Supplies the items of a list screen and the utils that bind each of them.
 */
public interface ItemBindingProvider {
	String[] getClassNamesArray(Context context);

	ItemBindingUtils getItemBindingUtils();

	String[] getParentClassNamesArray();
}
