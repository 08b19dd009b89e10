/*
 * Dashboard screen whose items stand for the activity class names in the activity_000_classes
 * array resource; tapping an item opens the class at that item's position. The many overrides hand
 * DashboardActivity its settings for layout, spans, decoration, ads, toolbar, sharing and
 * analytics, mostly as constants. A tap arrives through the holder overload of onItemClick. That
 * overload passes the adapter position, item id and binding to the four-argument overload, which
 * bounds-checks the position, launches the class through ActivityNavigator and resets
 * NavigationState.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Quatevel.Romanticos.kpop.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000 extends DashboardActivity implements ItemBindingProvider, OnItemClickListener {

	
	private static final boolean rootDashboard = true;

	private boolean firstLaunch = true;
	private boolean showSplash = true;
	
	private static DashboardItemBindingUtils itemBindingUtils;
	private static AndromoActivity.StyleHelper styleHelper = new  AndromoActivity.StyleHelper();
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP makes a launch reuse an instance of this dashboard already in the
	 * task and finish the activities above it, rather than stacking a second copy.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, Dashboard_000.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}
	
	@Override
	protected DashboardAdapter createAdapter() {
		// The adapter gets this activity both as its binding provider and as its click listener,
		// so every item click comes back to onItemClick below; "16:9" is the item aspect ratio
		// string handed to the adapter.
		return new DashboardAdapter(this, this, "16:9");
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Dashboard_000_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}
	
	@Override
	protected int getBackgroundImageDrawableId() {
		return 0;
	}
	
	@Override
	protected boolean getBackgroundImageEnabled() {
		return false;
	}
	
	public DashboardItemBinding getBinding(ViewDataBinding binding) {
		return DashboardItemBinding.class.cast(binding);
	}
	
	@Override
	public String[] getClassNamesArray(Context context) {
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected float getDecorationSize() {
		return 4;
	}
	
	@Override
	protected int getDecorationType() {
		return 1;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	public Class<DashboardItemBinding> getItemBindingClass() {
		return DashboardItemBinding.class;
	}
	
	/**
	 * Lazily creates one DashboardItemBindingUtils in a static field, so every instance of this
	 * activity shares the same object after the first call.
	 */
	@Override
	public ItemBindingUtils getItemBindingUtils() {
		if(itemBindingUtils == null) {
			itemBindingUtils = new DashboardItemBindingUtils();
		}
		return itemBindingUtils;
	}
	
	@Override
	protected int getLayoutColumns() {
		return 4;
	}
	
	@Override
	protected boolean getLayoutMatchNaturalSpanSize() {
		return true;
	}
	
	@Override
	protected float getLayoutMaxSpanSize() {
		return 0;
	}
	
	@Override
	protected int getLayoutMaxSpansLandscape() {
		return 5;
	}
	
	@Override
	protected int getLayoutMaxSpansPortrait() {
		return 4;
	}
	
	@Override
	protected float getLayoutMinSpanSize() {
		// Span settings: 4 columns and 4 minimum spans, with at most 4 spans in portrait and 5 in
		// landscape; 180 is the minimum span size and 0 the maximum.
		return 180;
	}
	
	@Override
	protected int getLayoutMinSpans() {
		return 4;
	}
	
	@Override
	protected int getLayoutStyle() {
		return 0;
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean getShowAdsOnDashboard() {
		return true;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isHiddenActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		// rootDashboard is the constant true, so this returns false and the style check is never
		// evaluated unless a subclass overrides isRootDashboard.
		return !isRootDashboard() && styleHelper.matchesStyle(this, "material");
	}
	
	@Override
	protected boolean isRootDashboard() {
		return rootDashboard;
	}
	
	@Override
	protected boolean isShareActionEnabled() {
		return true;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Dashboard_000_activity_title);
		
	}
	
	public void onItemClick(View v, int position, long itemId, ViewDataBinding binding) {
		getResources().getStringArray(R.array.activity_000_titles);
		// The class-name array is read again on every click, and the position indexes straight
		// into it, so item order must match this array.
		String[] classesArray = getResources().getStringArray(R.array.activity_000_classes);
		
		// Positions outside the class-name array, such as NO_POSITION (-1) while the list
		// updates, launch nothing and leave NavigationState untouched.
		if(position >= 0 && position < classesArray.length) {
			// With transitions on, the target's theme is resolved from its class name to find
			// which app bar layout it uses.
			if(transitionsEnabled) {
				int appBarLayout = ThemeUtils.getResourceId(ThemeUtils.getActivityTheme(this, classesArray[position]), R.attr.app_bar_layout);
				
				boolean noAppBarImage = true;
				boolean collapsingAppBar;
				
				// collapsingAppBar is true for the two collapsing layouts; noAppBarImage stays
				// true for the two no-image layouts; any other layout counts as a standard bar
				// with an image.
				switch(appBarLayout) {
					case R.layout.collapsing_app_bar_no_image:
						collapsingAppBar = true;
						break;
					case R.layout.collapsing_app_bar_with_image:
						collapsingAppBar = true;
						noAppBarImage = false;
						break;
					case R.layout.standard_app_bar_no_image:
						collapsingAppBar = false;
						break;
					default:
						collapsingAppBar = false;
						noAppBarImage = false;
						break;
				}
				DashboardItemBinding itemBinding = getBinding(binding);
				
				// Transition names carry the item id so each item gets distinct names; an item
				// with id 7 gets "item_root_7" and "item_image_7".
				if(itemBinding.itemRoot != null)
					ViewCompat.setTransitionName(itemBinding.itemRoot, "item_root_" + String.valueOf(itemId));
				
				if(itemBinding.itemImage != null)
					ViewCompat.setTransitionName(itemBinding.itemImage, "item_image_" + String.valueOf(itemId));
				
				View statusBarBackground = findViewById(android.R.id.statusBarBackground);
				View navigationBarBackground = findViewById(android.R.id.navigationBarBackground);
				
				List< Pair > pairList = new ArrayList< Pair >(8);
				
				if(itemBinding.itemImage != null) {
					boolean hasImageView = false;
					
					if(!(itemBinding.itemImage.getDrawable() instanceof ColorDrawable) && !noAppBarImage) {
						
						hasImageView = true;
					}
					
					pairList.add(Pair.create(itemBinding.itemImage, (hasImageView ? "activity_image" : "app_bar_layout")));
				}
				
				if(itemBinding.itemTitle != null) {
					ViewCompat.setTransitionName(itemBinding.itemTitle, "item_title_" + String.valueOf(itemId));
					pairList.add(Pair.create(itemBinding.itemTitle, (collapsingAppBar ? "collapsing_toolbar" : "toolbar")));
				}
				
				pairList.add(Pair.create(statusBarBackground, "android:status:background"));
				pairList.add(Pair.create(navigationBarBackground, "android:navigation:background"));
				pairList.add(Pair.create(toolbar, "toolbar"));
				
				pairList.toArray(new Pair[pairList.size()]);
				// Both branches launch the same class name; only the transition-name setup
				// differs.
				ActivityNavigator.launch(this, classesArray[position]);
			} else 
				ActivityNavigator.launch(this, classesArray[position]);
			// Runs after every in-range launch, whether or not transitions are on.
			NavigationState.enabled=false;
			NavigationState.count=0;
		}
	}
	
	@Override
	public void onItemClick(View v, BindingViewHolder holder) {
		// getAdapterPosition may be NO_POSITION during a list update; the bounds check in the
		// other overload turns that into a no-op.
		onItemClick(v, holder.getAdapterPosition(), holder.getItemId(), holder.binding);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.material_dashboard_vertical_main);
	}  

	
}
