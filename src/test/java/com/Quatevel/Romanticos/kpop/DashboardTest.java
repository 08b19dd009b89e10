/*
 * Checks the dashboard under Robolectric: one tile per entry of the titles array, an image in
 * every laid-out tile, a tap starting the activity named at the same index of the classes array,
 * the share menu item sending the app name, and the span count ColumnGridLayoutManager computes
 * for a 1080-pixel-wide view. Each test builds its own activity, so nothing is shared between
 * them.
 */
package com.Quatevel.Romanticos.kpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void showsOneTilePerTitleAndTapStartsThatScreen() throws InterruptedException {
		Dashboard_000 activity = Robolectric.setupActivity(Dashboard_000.class);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
		// The tall layout gives every tile a view holder; positions left unlaid would make
		// findViewHolderForAdapterPosition return null below.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 20000);
		String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
		String[] classes = activity.getResources().getStringArray(R.array.activity_000_classes);
		assertEquals(22, list.getAdapter().getItemCount());
		assertEquals(activity.getString(R.string.Dashboard_000_activity_title), activity.toolbar.getTitle());
		for (int i = 0; i < titles.length; i++) {
			TextView title = (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_title);
			assertEquals(titles[i], title.getText().toString());
		}
		// Glide decodes on its own threads and delivers on the main looper once a tile has its size
		int shown = 0;
		// At most 50 rounds: each one advances the main looper by 100 ms, recounts the tiles with
		// a drawable from zero and sleeps 50 ms of real time, so it gives up after about 2.5 s of
		// sleeping.
		for (int wait = 0; wait < 50 && shown < list.getChildCount(); wait++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			shown = 0;
			for (int i = 0; i < list.getChildCount(); i++)
				shown += ((ImageView) list.getChildAt(i).findViewById(R.id.item_image)).getDrawable() == null ? 0 : 1;
		}
		assertEquals("tiles with an image", list.getChildCount(), shown);
		BindingViewHolder tile = (BindingViewHolder) list.findViewHolderForAdapterPosition(5);
		tile.itemView.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(classes[5], started.getComponent().getClassName());
		// a tap while the list updates has no position and starts nothing
		activity.onItemClick(tile.itemView, RecyclerView.NO_POSITION, tile.getItemId(), tile.binding);
		// getNextStartedActivity already consumed the intent from the tile tap, so null here means
		// the NO_POSITION call started nothing new.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareSendsTheAppName() {
		Dashboard_000 activity = Robolectric.setupActivity(Dashboard_000.class);
		// The started intent carries the share intent in EXTRA_INTENT, as a chooser intent does,
		// so the test unwraps it before checking it.
		shadowOf(activity).clickMenuItem(1);
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = "sw600dp-w1080dp-mdpi")
	public void spanCountFollowsColumnWidth() {
		Dashboard_000 activity = Robolectric.setupActivity(Dashboard_000.class);
		RecyclerView view = new RecyclerView(activity);
		view.layout(0, 0, 1080, 100);
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
		// Setting the weak reference by hand lets computeSpanCount read the width of this
		// 1080-pixel view; under the sw600dp-w1080dp-mdpi qualifiers the expected result is 4.
		manager.recyclerView = new WeakReference<>(view);
		assertEquals(4, manager.computeSpanCount(2));
	}
}
