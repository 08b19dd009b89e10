/*
 * Tests for TrackResolver and TrackInfoLoader, run against a loopback HttpServer that is rebuilt
 * before each test and stopped after it. Each call under test appends its callback result to a
 * list. The test then waits by idling Robolectric's main looper until the list fills. The playlist
 * paths, the ICY stream and the unregistered missing paths cover the success and failure branches.
 */
package com.Quatevel.Romanticos.kpop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A small HTTP server on 127.0.0.1 plays the radio station: playlists, a stream with ICY metadata
 * and a missing path.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackResolverTest {
	private HttpServer server;
	private String base;

	@Before
	public void startStation() throws Exception {
		// Port 0 lets the system pick a free port, so base can only be built after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/listen.pls", "[playlist]\nNumberOfEntries=1\nFile1=http://station.test/stream\nTitle1=Station\n".getBytes(StandardCharsets.UTF_8));
		serve("/listen.m3u", "#EXTM3U\n\n#EXTINF:-1,Station\nhttp://station.test/m3u-stream\n".getBytes(StandardCharsets.UTF_8));
		serve("/empty.pls", "[playlist]\nNumberOfEntries=0\n".getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The stream body follows icy-metaint 16: sixteen audio bytes, then a length byte of 2,
		// meaning 2 × 16 = 32 metadata bytes.
		stream.write(new byte[16]);
		byte[] meta = "StreamTitle='Artist - Song';".getBytes(StandardCharsets.UTF_8);
		stream.write(2);
		stream.write(meta);
		// The 28-byte title text is padded with 4 zero bytes to fill those 32.
		stream.write(new byte[32 - meta.length]);
		serve("/stream", stream.toByteArray());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopStation() {
		server.stop(0);
	}

	@Test
	public void playlistsResolveToTheirFirstStreamAndPlainUrlsPassThrough() throws Exception {
		assertEquals("http://station.test/stream", resolve(base + "/listen.pls"));
		assertEquals("http://station.test/m3u-stream", resolve(base + "/listen.m3u"));
		assertEquals("http://station.test/live", resolve("http://station.test/live"));
	}

	@Test
	public void playlistWithoutStreamGivesMinus3AndFailedRequestMinus1() throws Exception {
		assertEquals("error -3", resolve(base + "/empty.pls"));
		// No context is registered for /missing.pls, so the server answers 404.
		assertEquals("error -1", resolve(base + "/missing.pls"));
	}

	@Test
	public void trackInfoComesFromIcyMetadataAndFailedRequestRunsOnError() throws Exception {
		final List<Object> results = new ArrayList<>();
		TrackInfoCallback callback = new TrackInfoCallback() {
			@Override
			public void onTrackInfo(TrackInfo info) {
				results.add(info);
			}
		};
		TrackInfoLoader.load(base + "/stream", callback, null);
		await(results);
		// Removing the result empties the list again, so the second await waits for a fresh
		// callback.
		TrackInfo info = (TrackInfo) results.remove(0);
		assertEquals("Artist", info.artist);
		assertEquals("Song", info.title);
		// Genre and album come from the icy-genre and icy-name headers, which serve only sends
		// when the request carries Icy-MetaData: 1.
		assertEquals("Pop", info.genre);
		assertEquals("Station", info.album);

		TrackInfoLoader.load(base + "/missing", callback, new Runnable() {
			@Override
			public void run() {
				results.add("error");
			}
		});
		await(results);
		assertEquals("error", results.get(0));
	}

	private void serve(String path, byte[] body) {
		server.createContext(path, exchange -> {
			// The same handler serves playlists and the stream, so any path gets the ICY headers
			// when asked for them.
			if ("1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"))) {
				exchange.getResponseHeaders().set("icy-metaint", "16");
				exchange.getResponseHeaders().set("icy-name", "Station");
				exchange.getResponseHeaders().set("icy-genre", "Pop");
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	/** The resolved stream's URL, or "error CODE". */
	private String resolve(String url) throws Exception {
		final List<Object> results = new ArrayList<>();
		TrackResolver.resolve(url, new TrackResolver.ResolveListener() {
			@Override
			public void onResolved(ResolvedTrack track) {
				results.add(track.url);
			}

			@Override
			public void onError(String message, int code) {
				results.add("error " + code);
			}
		});
		await(results);
		// If await timed out the list is empty and get(0) throws, which fails the test.
		return (String) results.get(0);
	}

	/** Idles the main looper until a callback has run there, for at most 5 s. */
	private static void await(List<Object> results) throws InterruptedException {
		// The loop ends as soon as one result arrives or 5000 ms have passed, whichever comes
		// first.
		for (long end = System.currentTimeMillis() + 5000; results.isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			// Idling runs the tasks posted to the main looper, which is where the listener
			// callbacks add their results.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
