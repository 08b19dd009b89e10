/*
 * Tests the playlist manager IntentServices by calling their onHandleIntent directly through
 * handle, which returns the local broadcasts each call sent as "ACTION STATUS" strings. A test
 * sets the current playlist through a manager's static setter, expands it from a screen's string
 * arrays, saves it as JSON in the app's files directory, loads it back and checks that
 * AudioService.playlist holds the very same object. Load outcomes are also read through
 * PlaylistManager.readStatus, and CANCEL goes through onStartCommand before the next handled
 * intent. The last test runs that cycle through every screen's own manager class, found by
 * reflection.
 */
package com.Quatevel.Romanticos.kpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives the playlist managers as a screen does: intents in, local broadcasts and status out.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

	/**
	 * Extra keys use this one prefix for every manager, while action and broadcast prefixes differ
	 * per screen, as the reflection test shows.
	 */
	private static final String EXTRA = "com.Quatevel.Romanticos.kpop.PlaylistManager.extra.";
	/**
	 * Simple name of the screen whose manager is PlaylistManager itself; handle builds the
	 * broadcast prefix from it.
	 */
	private static final String SCREEN = "Shoutcastradio_1586548606_f0ac2e9e43";

	private final Application app = RuntimeEnvironment.getApplication();
	/** The extras of the screen's EXPAND: its string arrays, and save when expanded. */
	private final Intent expand = new Intent()
			.putExtra(EXTRA + "FILES_RES_ID", R.array.Shoutcastradio_1586548606_f0ac2e9e43_files)
			.putExtra(EXTRA + "TITLES_RES_ID", R.array.Shoutcastradio_1586548606_f0ac2e9e43_titles)
			.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Shoutcastradio_1586548606_f0ac2e9e43_descriptions)
			.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Shoutcastradio_1586548606_f0ac2e9e43_track_types)
			.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	/** The playlist template a screen sets before it expands. */
	private final Playlist template = new Playlist();

	{
		// JUnit makes a new test instance per test method, so every test starts from a fresh
		// template with these fields.
		template.id = "kpop";
		template.title = "K-Pop Hits";
		template.description = "Hits all day";
		template.author = "K-Pop Radio";
		template.url = "http://localhost:8000/";
		template.imageUrl = "http://localhost:8000/logo.png";
	}

	@Test
	public void loadsExpandsSavesAndLoadsAgain() {
		PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
		Intent load = PlaylistManager.createLoadIntent(app, "hits.json");
		// No hits.json exists yet, so the load sends a single NOT_LOADED broadcast, and readStatus
		// reports the same NOT_FOUND.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND"), handle(manager, SCREEN, load));
		assertEquals(PlaylistStatus.NOT_FOUND, PlaylistManager.readStatus(app));

		PlaylistManager.setCurrentPlaylist(template);
		Intent expandIntent = new Intent(expand).setAction(PlaylistManager.getActionPrefix() + "action.EXPAND")
				.putExtra(EXTRA + "FILENAME", "hits.json");
		// SAVE_AFTER_EXPANDING is true in the expand extras, so one intent yields two broadcasts
		// in this order and writes hits.json.
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), handle(manager, SCREEN, expandIntent));
		Playlist expanded = PlaylistManager.getCurrentPlaylist();
		// The manager hands the same object to AudioService rather than a copy.
		assertSame(expanded, AudioService.playlist);
		assertTrue(new File(app.getFilesDir(), "hits.json").isFile());
		String[] urls = app.getResources().getStringArray(R.array.Shoutcastradio_1586548606_f0ac2e9e43_files);
		assertEquals(urls.length, expanded.tracks.size());
		AudioItem second = expanded.tracks.get(1);
		// Track 1 takes entry 1 of each string array: title, description, file URL and track type.
		assertEquals(Arrays.asList("K-Pop Live", "K-pop live stream", urls[1], "shoutcast"),
				Arrays.asList(second.title, second.description, second.url, second.trackType));

		// Clearing the current playlist forces the following load to read hits.json instead of
		// reusing the object in memory.
		PlaylistManager.setCurrentPlaylist(null);
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), handle(manager, SCREEN, load));
		// The file was just written and no MAX_AGE_MILLISECS is given, so the status is FRESH.
		assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(app));
		Playlist loaded = PlaylistManager.getCurrentPlaylist();
		assertSame(loaded, AudioService.playlist);
		assertEquals("kpop", loaded.id);
		assertEquals("K-Pop Hits", loaded.title);
		for (int i = 0; i < urls.length; i++) {
			// Loading builds new AudioItem objects, so tracks are compared field by field, not by
			// identity.
			AudioItem was = expanded.tracks.get(i), is = loaded.tracks.get(i);
			assertEquals(Arrays.asList(was.title, was.description, was.url, was.trackType),
					Arrays.asList(is.title, is.description, is.url, is.trackType));
		}
	}

	@Test
	public void fileOlderThanMaxAgeIsStale() throws InterruptedException {
		PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
		PlaylistManager.setCurrentPlaylist(template);
		Intent save = new Intent(PlaylistManager.getActionPrefix() + "action.SAVE").putExtra(EXTRA + "FILENAME", "old.json");
		assertEquals(Arrays.asList("PLAYLIST_SAVED"), handle(manager, SCREEN, save));
		// After this 50 ms sleep the file is at least 50 ms old, more than the 10 ms max age given
		// below, so the load reports STALE.
		Thread.sleep(50);
		Intent load = PlaylistManager.createLoadIntent(app, "old.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L);
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE"), handle(manager, SCREEN, load));
	}

	@Test
	public void cancelEndsLoadingAndEmptyFileNameFailsSaving() {
		PlaylistManager manager = Robolectric.buildService(PlaylistManager.class).create().get();
		PlaylistManager.setCurrentPlaylist(template);
		Intent save = new Intent(PlaylistManager.getActionPrefix() + "action.SAVE").putExtra(EXTRA + "FILENAME", "");
		// An empty FILENAME makes the save fail with a single ERROR broadcast carrying
		// ERROR_SAVING.
		assertEquals(Arrays.asList("ERROR ERROR_SAVING"), handle(manager, SCREEN, save));

		// CANCEL goes through onStartCommand, where the system would deliver it, rather than
		// through handle; the load handled next then reports CANCELLED_LOADING.
		manager.onStartCommand(new Intent(PlaylistManager.getActionPrefix() + "action.CANCEL"), 0, 1);
		assertEquals(Arrays.asList("ERROR CANCELLED_LOADING"),
				handle(manager, SCREEN, PlaylistManager.createLoadIntent(app, "hits.json")));
	}

	/** Each manager is its own copy of the code: expand, save, load and a cancelled expand through every one. */
	@Test
	public void everyManagerExpandsSavesAndLoads() throws Exception {
		String[] screens = app.getResources().getStringArray(R.array.activity_000_classes);
		int managers = 0;
		for (String screenClass : screens) {
			// Screen class names map to manager names: one screen is skipped, SCREEN uses
			// PlaylistManager, the one ending 1586547143_03fced3eae uses
			// ShoutcastradioPlaylistManager, and any other uses its own name plus
			// "_PlaylistManager".
			String screen = screenClass.substring(screenClass.lastIndexOf('.') + 1);
			if (screen.endsWith("1586548869_f6425bc113")) {
				continue; // it has no manager of its own
			}
			String name = screen.equals(SCREEN) ? "PlaylistManager"
					: screen.endsWith("1586547143_03fced3eae") ? "ShoutcastradioPlaylistManager" : screen + "_PlaylistManager";
			Class<? extends IntentService> type = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(IntentService.class);
			Method setPlaylist = null, getPlaylist = null;
			for (Method method : type.getDeclaredMethods()) {
				// Only static methods are searched, and names containing '$' are skipped; if a
				// class has no matching setter or getter, the invoke below fails with a
				// NullPointerException.
				if (!Modifier.isStatic(method.getModifiers()) || method.getName().contains("$")) continue;
				if (Arrays.equals(method.getParameterTypes(), new Class<?>[] {Playlist.class})) setPlaylist = method;
				if (method.getParameterCount() == 0 && method.getReturnType() == Playlist.class) getPlaylist = method;
			}
			IntentService manager = Robolectric.buildService(type).create().get();
			// The action prefix is built from the screen's simple name, for example
			// "com.Quatevel.Romanticos.kpop.<screen>.PlaylistManager.action.EXPAND".
			String prefix = "com.Quatevel.Romanticos.kpop." + screen + ".PlaylistManager.";
			// Naming the file after the manager keeps the managers from reading each other's saved
			// playlists within this one test.
			String file = name + ".json";
			setPlaylist.invoke(null, template);
			Intent expandIntent = new Intent(expand).setAction(prefix + "action.EXPAND").putExtra(EXTRA + "FILENAME", file);
			assertEquals(name, Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), handle(manager, screen, expandIntent));
			assertSame(name, getPlaylist.invoke(null), AudioService.playlist);

			setPlaylist.invoke(null, (Playlist) null);
			Intent load = new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", file);
			assertEquals(name, Arrays.asList("PLAYLIST_LOADED"), handle(manager, screen, load));
			Playlist loaded = (Playlist) getPlaylist.invoke(null);
			assertSame(name, loaded, AudioService.playlist);
			assertEquals(name, Arrays.asList(template.id, template.title, template.description, template.author, template.url, template.imageUrl),
					Arrays.asList(loaded.id, loaded.title, loaded.description, loaded.author, loaded.url, loaded.imageUrl));
			// Every screen's arrays must expand to three tracks, with the second pointing at the
			// same stream URL.
			assertEquals(name, 3, loaded.tracks.size());
			assertEquals(name, "http://localhost:8000/stream", loaded.tracks.get(1).url);

			manager.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
			setPlaylist.invoke(null, template);
			// After CANCEL the expand sends only the cancel error and no PLAYLIST_SAVED.
			assertEquals(name, Arrays.asList("ERROR CANCELLED_EXPANDING"), handle(manager, screen, expandIntent));
			managers++;
		}
		// The count equals the number of checked screens, so a classes array with more or fewer
		// entries than expected fails here.
		assertEquals(21, managers);
	}

	/**
	 * Hands the intent to the manager's worker step, as the system would, and returns the local
	 * broadcasts of that screen's manager it sent: the action's last part and the status, if any.
	 */
	private List<String> handle(IntentService manager, String screen, Intent intent) {
		// Broadcast actions are this prefix plus one of the five names below, so broadcasts from
		// other screens' managers are not recorded.
		String prefix = "com.Quatevel.Romanticos.kpop." + screen + ".PlaylistManager.broadcast.";
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(prefix + action);
		}
		// An IntentFilter only matches an intent whose categories it holds all of, so broadcasts
		// carrying CATEGORY_DEFAULT need it here.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		final List<String> sent = new ArrayList<>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent broadcast) {
				String status = broadcast.getStringExtra(EXTRA + "STATUS");
				// For example, the action prefix + "PLAYLIST_NOT_LOADED" with STATUS "NOT_FOUND"
				// is recorded as "PLAYLIST_NOT_LOADED NOT_FOUND".
				sent.add(broadcast.getAction().substring(prefix.length()) + (status == null ? "" : " " + status));
			}
		};
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
		broadcasts.registerReceiver(receiver, filter);
		try {
			// getDeclaredMethod looks only at the concrete class, so each manager must declare
			// onHandleIntent itself; setAccessible is needed because it is protected.
			Method onHandleIntent = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
			onHandleIntent.setAccessible(true);
			onHandleIntent.invoke(manager, intent);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// LocalBroadcastManager.sendBroadcast delivers through a main-looper handler, so the
		// looper is idled before unregistering or the broadcasts would never reach the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		broadcasts.unregisterReceiver(receiver);
		return sent;
	}
}
