package com.Quatevel.Romanticos.kpop;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class TrackResolver {
	public interface ResolveListener {
		void onResolved(ResolvedTrack track);

		void onError(String message, int code);
	}

	/**
	 * Resolves url on a worker thread; calls the listener on the main thread. A .pls or .m3u
	 * playlist is fetched and its first stream taken; any other URL is the stream itself.
	 */
	public static void resolve(final String url, final ResolveListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = url.toLowerCase(Locale.US).split("[?#]")[0];
				boolean pls = path.endsWith(".pls");
				if (!pls && !path.endsWith(".m3u")) {
					post(main, listener, url, null, 0);
					return;
				}
				try {
					String stream = firstStream(url, pls);
					if (stream == null) {
						post(main, listener, null, "The playlist names no stream: " + url, -3);
					} else {
						post(main, listener, stream, null, 0);
					}
				} catch (IOException e) {
					post(main, listener, null, "Could not load " + url + ": " + e.getMessage(), -1);
				}
			}
		}).start();
	}

	/**
	 * The first stream of the playlist: its first FileN= entry (PLS) or its first line that is
	 * neither blank nor a # comment (M3U); null when there is none.
	 */
	static String firstStream(String url, boolean pls) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				line = line.trim();
				if (pls && line.matches("(?i)File\\d+=.+")) {
					return line.substring(line.indexOf('=') + 1).trim();
				}
				if (!pls && !line.isEmpty() && !line.startsWith("#")) {
					return line;
				}
			}
			return null;
		} finally {
			connection.disconnect();
		}
	}

	private static void post(Handler main, final ResolveListener listener, final String stream, final String message, final int code) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (stream != null) {
					listener.onResolved(new ResolvedTrack(stream));
				} else {
					listener.onError(message, code);
				}
			}
		});
	}
}
