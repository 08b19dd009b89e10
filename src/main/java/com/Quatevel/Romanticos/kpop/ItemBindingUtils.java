package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.databinding.ViewDataBinding;

/**
 * Binds the item at a position into its view binding.
 */
public abstract class ItemBindingUtils {
	public abstract void bind(Context context, ViewDataBinding binding, int position);
}
