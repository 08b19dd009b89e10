/*
 * RecyclerView adapter for the dashboard grid. The host context supplies both the item count (the
 * length of its class-name array) and the utils that bind each position. Each tile's image takes
 * the given aspect ratio, and a click passes the view and holder to the listener.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Quatevel.Romanticos.kpop.databinding.DashboardItemBinding;

/**
 * One tile per entry of the provider's class-name array, in that order.
 */
public class DashboardAdapter extends RecyclerView.Adapter<BindingViewHolder> {
	private final Context context;
	private final OnItemClickListener listener;
	private final String imageRatio;
	private final ItemBindingProvider provider;

	/**
	 * @param imageRatio width:height of each tile's image, such as "16:9"
	 */
	public DashboardAdapter(Context context, OnItemClickListener listener, String imageRatio) {
		this.context = context;
		this.listener = listener;
		this.imageRatio = imageRatio;
		// The context must implement ItemBindingProvider, or this cast throws ClassCastException.
		this.provider = (ItemBindingProvider) context;
		// Stable ids are the positions themselves, so they hold only while the array keeps its
		// order.
		setHasStableIds(true);
	}

	@Override
	public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		DashboardItemBinding binding = DashboardItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
		((ConstraintLayout.LayoutParams) binding.itemImage.getLayoutParams()).dimensionRatio = imageRatio;
		final BindingViewHolder<DashboardItemBinding> holder = new BindingViewHolder<>(binding);
		binding.getRoot().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder is passed so the listener can read the clicked position at click
				// time.
				listener.onItemClick(v, holder);
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(BindingViewHolder holder, int position) {
		provider.getItemBindingUtils().bind(context, holder.binding, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		// Read from the provider on every call, so the count follows the array's current length.
		return provider.getClassNamesArray(context).length;
	}
}
