package com.Quatevel.Romanticos.kpop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: launches the manifest's launcher activity, as a device's launcher would, under
 * Robolectric and prints what its screen shows. With -Dtile=N it taps tile N and prints the screen
 * that opens; with -Dtrack=I it then plays track I and prints the track info. With -Doffline it
 * instead downloads track I for offline play, plays it from its file and deletes the copy. Run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
	private static Application runningFor;
	static String lastPlayed;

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
		serveBindings();
		Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
		runStartedServices();
		System.out.println("[" + ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle() + "]");
		ListView tracks = (ListView) screen.findViewById(R.id.track_list);
		for (int i = 0; i < tracks.getCount(); i++)
			System.out.println("  " + tracks.getItemAtPosition(i));
		if (System.getProperty("track") == null)
			return;
		int track = Integer.parseInt(System.getProperty("track"));
		if (System.getProperty("offline") != null) {
			AudioCacheService cache = (AudioCacheService) running.get(AudioCacheService.class).get();
			String url = ((ShoutcastradioActivity) screen).getCurrentPlaylist().tracks.get(track).url;
			chooseFromContextMenu(tracks, track, R.string.download);
			System.out.println("Downloaded: " + cache.isCached(url) + " (" + new java.io.File(cache.getItemPath(url)).length() + " bytes at " + cache.getItemPath(url) + ")");
			tracks.performItemClick(tracks.getChildAt(track), track, track);
			runStartedServices();
			System.out.println("Now playing: " + ((TextView) screen.findViewById(R.id.now_playing)).getText() + " from " + lastPlayed);
			chooseFromContextMenu(tracks, track, R.string.delete_download);
			System.out.println("Deleted: " + !cache.isCached(url) + ", file there: " + new java.io.File(cache.getItemPath(url)).exists());
			return;
		}
		tracks.performItemClick(tracks.getChildAt(track), track, track);
		for (long end = System.currentTimeMillis() + 10000; running.get(AudioService.class) == null && ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			runStartedServices();
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			return;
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
		Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (intent.hasExtra(AudioService.EXTRA_URL))
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra(AudioService.EXTRA_URL)), new ShadowMediaPlayer.MediaInfo(60000, 0));
			if (intent.hasExtra(AudioService.EXTRA_URL))
				lastPlayed = intent.getStringExtra(AudioService.EXTRA_URL);
			if (IntentService.class.isAssignableFrom(type)) {
				onHandleIntent.invoke(Robolectric.buildService(type, intent).create().get(), intent);
			} else if (intent.getAction() != null) {
				// Robolectric records the intents of bindService here too; the app starts these
				// services with an action only.
				service(type).get().onStartCommand(intent, 0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The running instance of a service that is no IntentService, created on first use. */
	static ServiceController<? extends Service> service(Class<? extends Service> type) {
		Application application = RuntimeEnvironment.getApplication();
		if (runningFor != application)
			running.clear();
		runningFor = application;
		if (!running.containsKey(type))
			running.put(type, Robolectric.buildService(type, new Intent(application, type)).create());
		return running.get(type);
	}

	/** Plays the system's part for bindService: a client binding AudioCacheService gets its binder. */
	static void serveBindings() {
		Application application = RuntimeEnvironment.getApplication();
		Service cache = service(AudioCacheService.class).get();
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, AudioCacheService.class), cache.onBind(new Intent(application, AudioCacheService.class)));
	}

	/** Long-presses a row of the list, as a user would, and chooses the context menu item with the label. */
	static void chooseFromContextMenu(ListView list, int position, int label) throws Exception {
		list.showContextMenuForChild(list.getChildAt(position));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).toString().equals(list.getContext().getString(label)))
				items.performItemClick(items.getChildAt(i), i, i);
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
