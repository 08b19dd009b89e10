/*
 * Runs the radio screens against a local HttpServer acting as a station: a PLS file naming a
 * stream URL, a stream with ICY metadata, and a 4096-byte WAV clip. setUp starts the server, hands
 * out the AudioCacheService binder through Start.serveBindings, opens the main radio screen and
 * runs the services it started. Tests then tap tracks, run the services the app starts through
 * Start.runStartedServices, and poll with waitFor while work finishes off the main thread. They
 * cover playing a resolved stream with its notification, track info per screen, offline copies and
 * how resolve errors are shown.
 */
package com.Quatevel.Romanticos.kpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShoutcastradioActivityTest {
	private HttpServer station;
	private String base;
	private Shoutcastradio_1586548606_f0ac2e9e43 screen;

	/** Plays the radio station: a PLS naming its stream, and the stream with ICY metadata. */
	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the real one, so every URL
		// the tests use points at this server.
		station = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + station.getAddress().getPort();
		station.createContext("/listen.pls", exchange -> {
			// The PLS names base + "/stream", the URL the play intent is later expected to carry.
			byte[] body = ("[playlist]\nNumberOfEntries=1\nFile1=" + base + "/stream\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		station.createContext("/stream", exchange -> {
			byte[] meta = "StreamTitle='Some Artist - Some Song';".getBytes(StandardCharsets.UTF_8);
			// With icy-metaint 16, a client reads 16 audio bytes, then a length byte; 3 means 3 ×
			// 16 = 48 bytes of metadata, so the StreamTitle text is padded with zeros up to 48.
			exchange.getResponseHeaders().add("icy-metaint", "16");
			exchange.getResponseHeaders().add("icy-genre", "K-Pop");
			// A response length of 0 makes HttpServer send the body chunked, without a fixed
			// length.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[16]);
			out.write(3);
			out.write(meta);
			out.write(new byte[48 - meta.length]);
			exchange.close();
		});
		station.createContext("/clip.wav", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/wav");
			// The declared 4096 bytes match the file size asserted after the download.
			exchange.sendResponseHeaders(200, 4096);
			exchange.getResponseBody().write(new byte[4096]);
			exchange.close();
		});
		station.start();
		// The binder has to be registered before the screen is created, because the screen binds
		// to AudioCacheService while it starts.
		Start.serveBindings();
		screen = Robolectric.setupActivity(Shoutcastradio_1586548606_f0ac2e9e43.class);
		// Runs the manager the screen started, so the playlist is loaded before any test reads its
		// tracks.
		Start.runStartedServices();
	}

	@After
	public void tearDown() {
		station.stop(0);
	}

	private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 5 s, idling the main looper each round; on timeout it
		// returns quietly and the assertion that follows fails.
		for (long end = System.currentTimeMillis() + 5000; !condition.call() && System.currentTimeMillis() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsPlaylistPlaysResolvedStreamAndShowsItsInfo() throws Exception {
		ListView tracks = (ListView) screen.findViewById(R.id.track_list);
		String[] titles = screen.getResources().getStringArray(R.array.Shoutcastradio_1586548606_f0ac2e9e43_titles);
		assertEquals(titles.length, tracks.getCount());
		assertEquals(titles[0], tracks.getItemAtPosition(0));

		// getCurrentPlaylist returns the playlist the screen lists, so changing track 0 here
		// points its tap at the local PLS.
		PlaylistManager.getCurrentPlaylist().tracks.get(0).url = base + "/listen.pls";
		tracks.performItemClick(null, 0, 0);
		// peek leaves the intent queued, so runStartedServices can still deliver it below.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(AudioService.ACTION_PLAY, play.getAction());
		assertEquals(base + "/stream", play.getStringExtra(AudioService.EXTRA_URL));
		Start.runStartedServices();
		NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(titles[0], shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		screen.findViewById(R.id.info).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The progress dialog is shown while the info loads; the wait ends once a different dialog
		// has replaced it.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(titles[0], screen.infoTitle);
		// The artist part of the StreamTitle, before " - ", is expected on the dialog's first
		// line.
		assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().startsWith("Some Artist\n"));

		screen.findViewById(R.id.play_stop).performClick();
		Start.runStartedServices();
		// After play_stop and the services it started have run, no notification is left.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void everyTileOpensAScreenListingItsPlaylistThroughItsOwnManager() throws Exception {
		Dashboard_000 dashboard = Robolectric.setupActivity(Dashboard_000.class);
		String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
		android.support.v7.widget.RecyclerView tiles = (android.support.v7.widget.RecyclerView) dashboard.findViewById(R.id.list);
		Map<String, String> managers = new HashMap<>();
		// Screens whose manager name does not follow the "<screen>_PlaylistManager" pattern.
		managers.put("Shoutcastradio_1586548606_f0ac2e9e43", "PlaylistManager");
		managers.put("Shoutcastradio_1586548869_f6425bc113", "PlaylistManager");
		managers.put("Shoutcastradio_1586547143_03fced3eae", "ShoutcastradioPlaylistManager");
		for (int i = 0; i < classes.length; i++) {
			// The list is laid out again before every tap, so the tile at position i has a view
			// holder.
			tiles.measure(0, 0);
			tiles.layout(0, 0, 1080, 20000);
			tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
			Intent opened = shadowOf(dashboard).getNextStartedActivity();
			// Robolectric only records the started intent, so the screen is built from it by hand.
			ShoutcastradioActivity screen = (ShoutcastradioActivity) Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(ShoutcastradioActivity.class), opened).setup().get();
			String name = screen.getClass().getSimpleName();
			String manager = managers.containsKey(name) ? managers.get(name) : name + "_PlaylistManager";
			// getShortClassName gives ".Name" for classes in the app's package; substring(1) drops
			// the dot. peek leaves the intent for runStartedServices.
			assertEquals(manager, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getShortClassName().substring(1));
			Start.runStartedServices();
			// Each screen has its own string arrays named "<SimpleName>_titles", looked up by
			// name.
			String[] titles = screen.getResources().getStringArray(screen.getResources().getIdentifier(name + "_titles", "array", screen.getPackageName()));
			ListView tracks = (ListView) screen.findViewById(R.id.track_list);
			assertEquals(name, titles.length, tracks.getCount());
			// Checking the last row shows the whole playlist was listed, not just its start.
			assertEquals(name, titles[titles.length - 1], tracks.getItemAtPosition(titles.length - 1));
		}
	}

	@Test
	public void infoFillsDialog2ThroughEachScreensOwnTrackInfoCallback() throws Exception {
		// Screens whose track info callback class has a shared name; any other screen is checked
		// only if a "<class>_TrackInfoCallback" exists, and the rest are skipped.
		Map<String, String> shared = new HashMap<>();
		shared.put("Audioplayer_1583166750_fe2fd79a34", "TrackInfoListener");
		shared.put("Shoutcastradio_1586548532_6466ad2e5a", "TrackInfoListener");
		shared.put("Shoutcastradio_1586547457_10693d8d5e", "TrackInfoLoadedCallback");
		shared.put("Shoutcastradio_1586548465_e14a9a337c", "ItemTrackInfoCallback");
		shared.put("Shoutcastradio_1586548816_bb7246c947", "ItemTrackInfoCallback");
		for (String className : screen.getResources().getStringArray(R.array.activity_000_classes)) {
			Class<? extends ShoutcastradioActivity> type = Class.forName(className).asSubclass(ShoutcastradioActivity.class);
			String name = type.getSimpleName();
			boolean ownSet = shared.containsKey(name) || classExists(className + "_TrackInfoCallback");
			if (!ownSet)
				continue;
			ShoutcastradioActivity owner = Robolectric.setupActivity(type);
			AudioItem item = new AudioItem("Station", "About it", base + "/stream", "shoutcast");
			assertEquals(name, shared.containsKey(name) ? shared.get(name) : name + "_TrackInfoCallback", owner.createTrackInfoCallback(item).getClass().getSimpleName());
			// Resolving the track directly to the local stream lets the info lookup read its ICY
			// metadata without starting playback.
			owner.onTrackResolved(item, new ResolvedTrack(base + "/stream"));
			owner.findViewById(R.id.info).performClick();
			waitFor(() -> owner.trackInfoReady);
			assertEquals(name, "Some Artist", owner.infoArtist);
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
			assertTrue(name, message.getText().toString().startsWith("Some Artist\n"));
		}
	}

	private static boolean classExists(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	@Test
	public void offlineCopyIsDownloadedPlayedFromItsFileAndDeleted() throws Exception {
		AudioItem clip = PlaylistManager.getCurrentPlaylist().tracks.get(0);
		clip.url = base + "/clip.wav";
		clip.trackType = "audio";
		ListView tracks = (ListView) screen.findViewById(R.id.track_list);
		// Start.service returns the instance setUp bound for the screen, so this is the cache the
		// screen uses.
		AudioCacheService cache = (AudioCacheService) Start.service(AudioCacheService.class).get();
		// chooseFromContextMenu also runs the services the choice starts, so the download has
		// finished when it returns.
		Start.chooseFromContextMenu(tracks, 0, R.string.download);
		String path = cache.getItemPath(clip.url);
		assertTrue(cache.isCached(clip.url));
		assertEquals(4096, new java.io.File(path).length());

		tracks.performItemClick(null, 0, 0);
		Start.runStartedServices();
		// Playback was started from the cached file's path, not from the clip URL.
		assertEquals(path, Start.lastPlayed);
		screen.findViewById(R.id.info).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A file carries no ICY metadata, so the info has an empty artist and the track's own
		// title.
		assertTrue(screen.trackInfoReady && screen.infoArtist.isEmpty() && clip.title.equals(screen.infoTitle));

		Start.chooseFromContextMenu(tracks, 0, R.string.delete_download);
		assertTrue(!cache.isCached(clip.url) && !new java.io.File(path).exists());
	}

	@Test
	public void failedInfoLookupShowsToast() throws Exception {
		// The server has no /gone context and answers 404, so the info lookup fails.
		screen.onTrackResolved(new AudioItem("Gone", "", base + "/gone", "shoutcast"), new ResolvedTrack(base + "/gone"));
		screen.findViewById(R.id.info).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resolveErrorsKeepAndShowTheMessageOnlyForCodesMinusOneAndMinusThree() throws Exception {
		PlaylistManager.getCurrentPlaylist().tracks.get(0).url = base + "/missing.pls";
		((ListView) screen.findViewById(R.id.track_list)).performItemClick(null, 0, 0);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A 404 on the PLS gives this message, both as a toast and in errorMessage.
		String failed = "Could not load " + base + "/missing.pls: HTTP 404";
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertEquals(failed, screen.errorMessage);
		// Clearing the toasts makes the null check below mean that code -2 showed nothing new.
		ShadowToast.reset();
		TrackResolver.ResolveListener listener = screen.showingErrors(screen.createResolveListener(new AudioItem("a", "", base, "shoutcast")));
		// Code -2 shows no toast and leaves the earlier errorMessage in place, while -3 below
		// shows its message.
		listener.onError("other", -2);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(failed, screen.errorMessage);
		listener.onError("no stream", -3);
		assertEquals("no stream", ShadowToast.getTextOfLatestToast());
	}
}
