/*
 * Exercises the audio cache service end to end under Robolectric. A local HTTP server serves a
 * fixed 150000-byte body, and a receiver records each local broadcast as a short string; the tests
 * assert on that record and on the files in the cache directory. Work the system would do is done
 * by hand: services are run through Start.runStartedServices or by building them and calling
 * onHandleIntent, and main-thread posts are delivered by idling the main looper.
 */
package com.Quatevel.Romanticos.kpop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives AudioCacheService as a screen does, bound through its ServiceBinder, and plays the
 * system's part for the services it starts. A local HTTP server serves the audio.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Shared prefix of the cache service's broadcast actions; the recorder keeps only the part
	 * after the last dot.
	 */
	private static final String PREFIX = "com.Quatevel.Romanticos.kpop.AudioCache.broadcast.";
	private static final byte[] AUDIO = new byte[150000];

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<>();
	/**
	 * Holds each /slow response after its first 1000 bytes until counted down, for at most 5
	 * seconds per request.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService service;
	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String status = intent.getStringExtra("com.Quatevel.Romanticos.kpop.extra.STATUS");
			// Example: an action ending in STATUS_CHANGE with status READY is recorded as
			// "STATUS_CHANGE READY"; an action with no status is recorded as just its last
			// segment, such as PROGRESS.
			events.add(action.substring(action.lastIndexOf('.') + 1) + (status != null ? " " + status : ""));
		}
	};

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Uses a pool instead of the server's single dispatch thread, so a paused /slow response
		// does not hold up other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			// Paths ending in .html are served as text/html; htmlPageIsRefused depends on this
			// content type.
			boolean html = exchange.getRequestURI().getPath().endsWith(".html");
			exchange.getResponseHeaders().set("Content-Type", html ? "text/html" : "audio/mpeg");
			// The full length is announced up front, so a client reading a /slow body sees a
			// transfer that is still unfinished while it waits.
			exchange.sendResponseHeaders(200, AUDIO.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(AUDIO, 0, 1000);
				out.flush();
				if (exchange.getRequestURI().getPath().startsWith("/slow")) {
					release.await(5, TimeUnit.SECONDS);
				}
				out.write(AUDIO, 1000, AUDIO.length - 1000);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] {"DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "STATUS_CHANGE", "ERROR"}) {
			filter.addAction(PREFIX + action);
		}
		filter.addAction("com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.PROGRESS");
		// A filter must list every category an intent carries, so this lets broadcasts that have
		// the default category match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
		// Both cache files are registered before the first bind;
		// downloadForAnotherFileIsRecordedThere switches between them.
		AudioCacheService.registerCache("tracks", null);
		AudioCacheService.registerCache("other", null);
		service = bind("tracks");
	}

	@After
	public void tearDown() {
		// The receiver is removed first, so broadcasts sent while the service is destroyed are not
		// recorded. The latch is then released, so no /slow handler is still waiting when the
		// server stops at once.
		LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
		controller.destroy();
		release.countDown();
		server.stop(0);
	}

	/** Binds a new service as a screen does and selects its cache file. */
	@SuppressWarnings("unchecked")
	private AudioCacheService bind(String filename) throws Exception {
		controller = Robolectric.buildService(AudioCacheService.class).create();
		// onBind is called directly, as a bound client would call it, and the service is taken
		// from the returned binder.
		AudioCacheService bound = ((ServiceBinder<AudioCacheService>) controller.get().onBind(new Intent(app, AudioCacheService.class))).getService();
		bound.selectCache(filename);
		Start.runStartedServices();
		events.clear();
		return bound;
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 500 rounds of 10 ms, about 5 seconds. Idling the main looper in each round
		// delivers posted broadcasts, and the final assert fails the test on timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private void download(String track) throws Exception {
		// Tests read events right after this call, so they depend on the started services having
		// finished by then.
		assertTrue(service.queueDownload(track));
		Start.runStartedServices();
	}

	@Test
	public void downloadKeepsTheTrackThenDeleteRemovesIt() throws Exception {
		String track = base + "a.mp3";
		download(track);
		assertTrue(events.toString(), events.containsAll(Arrays.asList("DOWNLOADING", "PROGRESS", "STATUS_CHANGE DOWNLOADED", "DOWNLOADED")));
		assertTrue(service.isCached(track));
		File file = new File(service.getItemPath(track));
		assertEquals(AUDIO.length, file.length());
		assertEquals(file.getParent(), service.getCacheDirectory());

		events.clear();
		// A second request for a cached track must report exactly STATUS_CHANGE READY and then
		// ALREADY_IN_CACHE.
		assertTrue(service.downloadItem(track, false, false, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[STATUS_CHANGE READY, ALREADY_IN_CACHE]", events.toString());
		// no download notification is left behind
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.id.audio_download_notification));

		events.clear();
		assertTrue(service.deleteItem(track));
		// Deletion finishes asynchronously, so the test waits for DELETED before it checks the
		// file.
		await(() -> events.contains("DELETED"));
		assertFalse(file.exists());
		assertFalse(service.isCached(track));
	}

	@Test
	public void deleteEndsAfterTheServiceIsDestroyed() throws Exception {
		String track = base + "d.mp3";
		download(track);
		File file = new File(service.getItemPath(track));
		assertTrue(service.deleteItem(track));
		// The service is destroyed while the delete is pending; the file must still be removed,
		// and the registered cache must drop the track.
		controller.destroy();
		await(() -> events.contains("DELETED"));
		assertFalse(file.exists());
		assertFalse(AudioCacheService.getCache("tracks").isCached(track));
	}

	@Test
	public void changeMadeWhileSavingIsSavedLater() throws Exception {
		String track = base + "e.mp3";
		download(track);
		// The first save starts AudioCacheSaver, which is then run directly on this thread.
		service.onStartCommand(new Intent("com.Quatevel.Romanticos.kpop.AudioCache.action.SAVE_CACHE"), 0, 1);
		Intent save = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
		Thread.sleep(5);
		// This change comes after the save has run but before its SAVED reply is delivered, so the
		// later ONLY_IF_CHANGED request must still start the saver.
		service.setStatus(track, CacheItem.Status.READY);
		shadowOf(Looper.getMainLooper()).idle(); // SAVED arrives
		service.onStartCommand(new Intent("com.Quatevel.Romanticos.kpop.AudioCache.action.SAVE_CACHE").putExtra("com.Quatevel.Romanticos.kpop.extra.ONLY_IF_CHANGED", true), 0, 2);
		assertEquals(save.getComponent(), shadowOf(app).getNextStartedService().getComponent());
	}

	@Test
	public void htmlPageIsRefused() throws Exception {
		String track = base + "page.html";
		download(track);
		assertTrue(events.toString(), events.contains("ERROR"));
		assertEquals(CacheItem.Status.ERROR, service.getItem(track).status);
		assertFalse(service.isCached(track));
	}

	@Test
	public void cancelEndsOnceAsCancelled() throws Exception {
		String track = base + "slow.mp3";
		service.queueDownload(track);
		Intent request = shadowOf(app).getNextStartedService();
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
		// The downloader runs on its own thread, so the test can cancel while the /slow response
		// is paused after 1000 bytes.
		Thread worker = new Thread(() -> downloader.onHandleIntent(request));
		worker.start();
		await(() -> events.contains("DOWNLOADING"));

		service.cancelDownload(track);
		// The cancel request that cancelDownload started is delivered by hand while onHandleIntent
		// is still running.
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		release.countDown();
		worker.join(5000);
		// The extra time and the looper idle let late broadcasts arrive, so a second CANCELLED or
		// an ERROR would be caught.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(events.toString(), 1, Collections.frequency(events, "STATUS_CHANGE CANCELLED"));
		assertFalse(events.toString(), events.contains("ERROR") || events.contains("STATUS_CHANGE ERROR"));
		assertFalse(new File(service.getItemPath(track)).exists());
	}

	@Test
	public void requestWithNoExtrasEndsInError() throws Exception {
		IntentFilter filter = new IntentFilter("com.Quatevel.Romanticos.kpop.FileDownloader.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The same recorder gets a second filter for the downloader's ERROR action, which the
		// filter from setUp does not include.
		LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
		Intent request = new Intent(app, FileDownloader.class);
		Robolectric.buildService(FileDownloader.class, request).create().get().onHandleIntent(request);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ERROR]", events.toString());
	}

	@Test
	public void savedCacheIsLoadedByANewService() throws Exception {
		String track = base + "b.mp3";
		download(track);
		controller.destroy();
		AudioCacheService.registerCache("tracks", null); // as in a new process
		service = bind("tracks");
		assertTrue(service.isCached(track));
		assertTrue(new File(service.getItemPath(track)).exists());
	}

	@Test
	public void downloadForAnotherFileIsRecordedThere() throws Exception {
		String track = base + "c.mp3";
		service.queueDownload(track);
		Intent request = shadowOf(app).getNextStartedService();
		// The selection moves to other before the downloader runs, so the finished download must
		// be recorded against tracks, not against the selected file.
		service.selectCache("other");
		Start.runStartedServices();
		Robolectric.buildService(FileDownloader.class, request).create().get().onHandleIntent(request);
		shadowOf(Looper.getMainLooper()).idle();
		Start.runStartedServices();
		assertTrue(events.toString(), events.contains("DOWNLOADED"));
		assertFalse(service.isCached(track));

		// Selecting tracks again must show the track that was downloaded while other was selected.
		AudioCacheService.registerCache("tracks", null);
		service.selectCache("tracks");
		Start.runStartedServices();
		assertTrue(service.isCached(track));
	}
}
