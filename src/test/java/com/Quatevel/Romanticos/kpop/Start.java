package com.Quatevel.Romanticos.kpop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: launches the manifest's launcher activity, as a device's launcher would, under
 * Robolectric and prints what its screen shows. With -Dtile=N it taps tile N and prints the screen
 * that opens; with -Dtrack=I it then plays track I and prints the track info. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
	private static Application runningFor;

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("[" + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle() + "]");
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
		list.measure(0, 0);
		list.layout(0, 0, 1080, 20000);
		for (int i = 0; i < list.getAdapter().getItemCount(); i++)
			System.out.println("  " + ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_title)).getText());
		if (System.getProperty("tile") == null)
			return;
		list.findViewHolderForAdapterPosition(Integer.parseInt(System.getProperty("tile"))).itemView.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
		runStartedServices();
		System.out.println("[" + ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle() + "]");
		ListView tracks = (ListView) screen.findViewById(R.id.track_list);
		for (int i = 0; i < tracks.getCount(); i++)
			System.out.println("  " + tracks.getItemAtPosition(i));
		if (System.getProperty("track") == null)
			return;
		int track = Integer.parseInt(System.getProperty("track"));
		tracks.performItemClick(tracks.getChildAt(track), track, track);
		for (long end = System.currentTimeMillis() + 10000; running.get(AudioService.class) == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
		}
		System.out.println("Now playing: " + ((TextView) screen.findViewById(R.id.now_playing)).getText());
		screen.findViewById(R.id.info).performClick();
		for (long end = System.currentTimeMillis() + 10000; ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		System.out.println("Track info: " + (message == null ? "" : message.getText().toString().replace("\n", " | ")));
	}

	/**
	 * Plays the system's part for the services the app has started: an IntentService handles each
	 * intent on the spot in onHandleIntent, any other service gets it through onStartCommand of one
	 * running instance.
	 */
	static void runStartedServices() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		if (runningFor != application)
			running.clear();
		runningFor = application;
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (intent.hasExtra(AudioService.EXTRA_URL))
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra(AudioService.EXTRA_URL)), new ShadowMediaPlayer.MediaInfo(60000, 0));
			if (IntentService.class.isAssignableFrom(type)) {
				onHandleIntent.invoke(Robolectric.buildService(type, intent).create().get(), intent);
			} else {
				if (!running.containsKey(type))
					running.put(type, Robolectric.buildService(type, intent).create());
				running.get(type).get().onStartCommand(intent, 0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
