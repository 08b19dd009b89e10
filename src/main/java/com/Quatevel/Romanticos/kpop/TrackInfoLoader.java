/*
 * Fetches what a stream is playing without blocking the caller. load starts a thread, read makes
 * one HTTP request and parses the headers and the first metadata block, and the result is posted
 * back to the main looper. Every call opens a new connection, which read closes in its finally
 * block.
 */
package com.Quatevel.Romanticos.kpop;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TrackInfoLoader {
	/**
	 * Reads the stream's ICY metadata on a worker thread; runs callback.onTrackInfo(info) or
	 * onError on the main thread.
	 */
	public static void load(final String streamUrl, final TrackInfoCallback callback, final Runnable onError) {
		// Made on the caller's thread but bound to the main looper, so both outcomes arrive on the
		// UI thread, whichever thread calls load.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final TrackInfo info = read(streamUrl);
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onTrackInfo(info);
						}
					});
				} catch (IOException e) {
					// An IOException, including a connect or read timeout, posts onError instead
					// of calling the callback.
					main.post(onError);
				}
			}
		}).start();
	}

	/**
	 * Asks for ICY metadata, skips the first icy-metaint audio bytes and reads the metadata block
	 * after them: StreamTitle='Artist - Title'; the station (icy-name) is the album.
	 */
	static TrackInfo read(String streamUrl) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(streamUrl).openConnection();
		connection.setRequestProperty("Icy-MetaData", "1");
		// The connect and each read wait at most 5000 ms.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			DataInputStream in = new DataInputStream(connection.getInputStream());
			TrackInfo info = new TrackInfo();
			info.album = header(connection, "icy-name");
			info.genre = header(connection, "icy-genre");
			String metaint = connection.getHeaderField("icy-metaint");
			if (metaint == null) {
				// Without icy-metaint no metadata block follows, so the station name is used as
				// the title too.
				info.title = info.album;
				return info;
			}
			in.readFully(new byte[Integer.parseInt(metaint.trim())]);
			// The length byte counts 16-byte units: a byte of 3 means a 48-byte block, and a 0
			// means an empty block, which leaves the title blank.
			byte[] block = new byte[in.readUnsignedByte() * 16];
			in.readFully(block);
			String meta = new String(block, "UTF-8");
			int start = meta.indexOf("StreamTitle='");
			if (start >= 0) {
				start += "StreamTitle='".length();
				int end = meta.indexOf("';", start);
				// Example: StreamTitle='A - B'; gives artist A and title B; with no closing '; the
				// title runs to the end of the block.
				String title = meta.substring(start, end < 0 ? meta.length() : end);
				int dash = title.indexOf(" - ");
				if (dash >= 0) {
					info.artist = title.substring(0, dash);
					info.title = title.substring(dash + 3);
				} else {
					info.title = title;
				}
			}
			return info;
		} finally {
			connection.disconnect();
		}
	}

	private static String header(HttpURLConnection connection, String name) {
		String value = connection.getHeaderField(name);
		return value == null ? "" : value;
	}
}
