/*
 * RecyclerView that, once detached from its window, swaps its adapter for null and removes and
 * recycles its existing item views; each constructor just passes through to RecyclerView.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
	
	public DetachingRecyclerView(Context context) {
		super(context);
	}
	
	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		
		
		super(context, attrs);
	}
	
	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		
		
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		swapAdapter(null, true);
	}
}
