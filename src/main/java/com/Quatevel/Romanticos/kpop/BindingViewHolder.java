/*
 * RecyclerView holder that keeps a view binding, using its root as the item view.
 */
package com.Quatevel.Romanticos.kpop;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class BindingViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {
	final T binding;

	public BindingViewHolder(T binding) {
		super(binding.getRoot());
		this.binding = binding;
	}
}
