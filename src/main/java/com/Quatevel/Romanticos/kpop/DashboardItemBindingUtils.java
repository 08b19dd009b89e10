package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.databinding.ViewDataBinding;

import com.Quatevel.Romanticos.kpop.databinding.DashboardItemBinding;
import com.bumptech.glide.Glide;

/**
 * Binds dashboard tile i: its title from R.array.activity_000_titles and its image, loaded with
 * Glide.
 */
public class DashboardItemBindingUtils extends ItemBindingUtils {
	@Override
	public void bind(Context context, ViewDataBinding binding, int position) {
		DashboardItemBinding item = (DashboardItemBinding) binding;
		item.itemTitle.setText(context.getResources().getStringArray(R.array.activity_000_titles)[position]);
		Glide.with(context).load(R.drawable.dashboard_tile).into(item.itemImage);
	}
}
