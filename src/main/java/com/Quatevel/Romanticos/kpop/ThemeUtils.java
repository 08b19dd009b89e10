package com.Quatevel.Romanticos.kpop;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

public class ThemeUtils {
	/**
	 * The theme of the activity with the given fully qualified class name; the app's theme when the
	 * activity sets none or is not declared.
	 */
	public static Resources.Theme getActivityTheme(Context context, String className) {
		Resources.Theme theme = context.getResources().newTheme();
		int themeId = context.getApplicationInfo().theme;
		try {
			int activityTheme = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
			if (activityTheme != 0)
				themeId = activityTheme;
		} catch (PackageManager.NameNotFoundException e) {
		}
		theme.applyStyle(themeId, true);
		return theme;
	}

	/**
	 * The resource id that the theme holds in the given attribute, or 0 when it is unset.
	 */
	public static int getResourceId(Resources.Theme theme, int attr) {
		TypedArray values = theme.obtainStyledAttributes(new int[] {attr});
		int id = values.getResourceId(0, 0);
		values.recycle();
		return id;
	}
}
