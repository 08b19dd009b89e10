/*
 * Hand-written data binding for a dashboard tile that looks up three views once and exposes them.
 * It declares no variables and observes nothing, so every binding hook does nothing.
 */
package com.Quatevel.Romanticos.kpop.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Quatevel.Romanticos.kpop.R;

/**
 * Binding of res/layout/dashboard_item.xml: a dashboard tile with its image and title.
 */
public class DashboardItemBinding extends ViewDataBinding {

	public final View itemRoot;
	public final ImageView itemImage;
	public final TextView itemTitle;

	protected DashboardItemBinding(View root) {
		// Passes no binding component and zero local fields, matching the empty onFieldChange.
		super(null, root, 0);
		itemRoot = root.findViewById(R.id.item_root);
		itemImage = (ImageView) root.findViewById(R.id.item_image);
		itemTitle = (TextView) root.findViewById(R.id.item_title);
	}

	/**
	 * When attachToRoot is true and root is non-null, LayoutInflater.inflate returns root itself,
	 * so the view lookups then search the parent.
	 */
	public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return new DashboardItemBinding(inflater.inflate(R.layout.dashboard_item, root, attachToRoot));
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// There are no variables, so every id is reported as not handled.
		return false;
	}

	@Override
	protected void executeBindings() {
	}

	@Override
	public void invalidateAll() {
	}

	@Override
	public boolean hasPendingBindings() {
		return false;
	}
}
