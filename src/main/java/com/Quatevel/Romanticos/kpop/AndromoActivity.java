/*
 * Base screen for the app: onCreate shows the content, an optional background image and an
 * optional toolbar, each chosen through abstract hooks that every subclass answers. The toolbar
 * becomes the support action bar, and its up arrow shows only when the screen says its parent is
 * reachable. The options menu may add one share item, which opens a chooser with the app's name as
 * text. The up arrow closes the screen.
 */
package com.Quatevel.Romanticos.kpop;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of every screen: its content view, toolbar and share action, shaped by the hooks that each
 * screen overrides.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Menu id of the share item, checked again in onOptionsItemSelected.
	 */
	private static final int MENU_SHARE = 1;

	/**
	 * True from Lollipop (API 21) on.
	 */
	protected boolean transitionsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	protected Toolbar toolbar;

	/**
	 * Tells whether the app's theme belongs to a style family, such as "material".
	 */
	public static class StyleHelper {
		/**
		 * A theme id of 0 means no theme is set, so this returns false without a resource lookup.
		 * Only the entry name is lowercased, so style must be lowercase: entry "MaterialBlue" with
		 * "material" gives true.
		 */
		public boolean matchesStyle(Context context, String style) {
			int theme = context.getApplicationInfo().theme;
			return theme != 0 && context.getResources().getResourceEntryName(theme).toLowerCase().contains(style);
		}
	}

	protected abstract void setContentView();

	protected abstract boolean isToolbarEnabled();

	protected abstract boolean isShareActionEnabled();

	protected abstract boolean isParentReachable();

	protected abstract boolean isRootDashboard();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isHiddenActivity();

	protected abstract boolean getHandleCustomWindowColor();

	protected abstract boolean getBackgroundImageEnabled();

	protected abstract int getBackgroundImageDrawableId();

	// Ads and analytics are not part of this build: the hooks are kept and feed nothing.
	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findViewById, or the toolbar lookup finds nothing.
		setContentView();
		if (getBackgroundImageEnabled())
			getWindow().setBackgroundDrawableResource(getBackgroundImageDrawableId());
		if (isToolbarEnabled()) {
			// When the toolbar hook is true, the layout must hold a Toolbar with id R.id.toolbar.
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null)
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	/**
	 * toolbar stays null when the toolbar is disabled, so only the activity title changes then.
	 */
	protected void setToolbarTitle(int resId) {
		setTitle(resId);
		if (toolbar != null)
			toolbar.setTitle(resId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (isShareActionEnabled())
			menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.share);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The share item sends the app's name as plain text through a chooser.
		if (item.getItemId() == MENU_SHARE) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
			startActivity(Intent.createChooser(share, getString(R.string.share)));
			return true;
		}
		// The up arrow finishes this screen instead of starting its parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
