package com.Quatevel.Romanticos.kpop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the manifest's launcher activity, as a device's launcher would, under
 * Robolectric and prints what its screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("[" + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle() + "]");
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 20000);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++)
			System.out.println("  " + ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_title)).getText());
	}
}
