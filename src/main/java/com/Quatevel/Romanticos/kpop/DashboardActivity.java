package com.Quatevel.Romanticos.kpop;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A screen whose content is a grid of items: the list in R.id.list, laid out by a
 * ColumnGridLayoutManager with the span count and decoration that the hooks give.
 */
public abstract class DashboardActivity extends AndromoActivity {

	protected abstract DashboardAdapter createAdapter();

	protected abstract float getDecorationSize();

	/** 1: a uniform gap of getDecorationSize() dp around each item; other types add none. */
	protected abstract int getDecorationType();

	protected abstract int getLayoutColumns();

	protected abstract boolean getLayoutMatchNaturalSpanSize();

	/** 0 sets no maximum width for an item. */
	protected abstract float getLayoutMaxSpanSize();

	protected abstract int getLayoutMaxSpansLandscape();

	protected abstract int getLayoutMaxSpansPortrait();

	protected abstract float getLayoutMinSpanSize();

	protected abstract int getLayoutMinSpans();

	/** 0: a grid. */
	protected abstract int getLayoutStyle();

	protected abstract boolean getShowAdsOnDashboard();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RecyclerView list = (RecyclerView) findViewById(R.id.list);
		list.setLayoutManager(new ColumnGridLayoutManager(this, getSpanCount()));
		if (getDecorationType() == 1) {
			final int gap = Math.round(getDecorationSize() * getResources().getDisplayMetrics().density);
			list.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					outRect.set(gap, gap, gap, gap);
				}
			});
		}
		list.setAdapter(createAdapter());
	}

	/**
	 * getLayoutColumns(), or with natural span sizes as many items of the minimum item width as fit
	 * the screen (of the maximum item width at least, where one is set), kept between the minimum
	 * and the orientation's maximum.
	 */
	int getSpanCount() {
		if (!getLayoutMatchNaturalSpanSize())
			return getLayoutColumns();
		Configuration config = getResources().getConfiguration();
		int spans = (int) (config.screenWidthDp / getLayoutMinSpanSize());
		if (getLayoutMaxSpanSize() > 0)
			spans = Math.max(spans, (int) Math.ceil(config.screenWidthDp / getLayoutMaxSpanSize()));
		int max = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
		return Math.max(getLayoutMinSpans(), Math.min(spans, max));
	}
}
