/*
 * Callback taking the clicked View and a BindingViewHolder.
 */
package com.Quatevel.Romanticos.kpop;

import android.view.View;

public interface OnItemClickListener {
	void onItemClick(View v, BindingViewHolder holder);
}
