package com.Quatevel.Romanticos.kpop;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its details and its tracks. A screen builds a template with the details, a
 * {@link PlaylistExpander} adds the tracks, and a {@link PlaylistLoader} keeps it in a JSON file
 * among the app's files.
 */
public class Playlist {
	public String id;
	public String title;
	public String description;
	public String author;
	public String url;
	public String imageUrl;
	public List<AudioItem> tracks = new ArrayList<>();

	public Playlist() {
	}

	/**
	 * Loads a playlist file ({@code load}, then {@code getPlaylist}) or saves one.
	 */
	public static class PlaylistLoader {
		public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

		/** Written from the main thread to cancel the load. */
		public volatile LoaderState state = LoaderState.PENDING;
		/** When the loaded file was saved, in milliseconds. */
		public long timestamp;
		private Playlist playlist;
		private JSONObject json;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/**
		 * Reads the file; throws FileNotFoundException when there is none.
		 */
		public void load(Context context, String filename) throws IOException {
			state = LoaderState.RUNNING;
			try (InputStream in = context.openFileInput(filename)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
				json = new JSONObject(bytes.toString("UTF-8"));
				timestamp = json.getLong("timestamp");
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException(e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
			if (state == LoaderState.RUNNING) {
				state = LoaderState.DONE;
			}
		}

		public Playlist getPlaylist(Context context) throws IOException {
			try {
				Playlist result = new Playlist();
				result.id = json.optString("id", null);
				result.title = json.optString("title", null);
				result.description = json.optString("description", null);
				result.author = json.optString("author", null);
				result.url = json.optString("url", null);
				result.imageUrl = json.optString("imageUrl", null);
				JSONArray tracks = json.getJSONArray("tracks");
				for (int i = 0; i < tracks.length(); i++) {
					JSONObject track = tracks.getJSONObject(i);
					result.tracks.add(new AudioItem(track.optString("title", null), track.optString("description", null),
							track.optString("url", null), track.optString("trackType", null)));
				}
				return result;
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}

		/**
		 * Writes the playlist given to the constructor, with the time of saving.
		 */
		public void save(Context context, String filename) throws IOException {
			state = LoaderState.RUNNING;
			try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
				JSONArray tracks = new JSONArray();
				for (AudioItem item : playlist.tracks) {
					tracks.put(new JSONObject().put("title", item.title).put("description", item.description)
							.put("url", item.url).put("trackType", item.trackType));
				}
				JSONObject file = new JSONObject().put("timestamp", System.currentTimeMillis())
						.put("id", playlist.id).put("title", playlist.title).put("description", playlist.description)
						.put("author", playlist.author).put("url", playlist.url).put("imageUrl", playlist.imageUrl)
						.put("tracks", tracks);
				out.write(file.toString().getBytes("UTF-8"));
			} catch (JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException(e);
			} catch (IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
			state = LoaderState.DONE;
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == LoaderState.RUNNING;
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean hasFailed() {
			return state == LoaderState.FAILED;
		}
	}

	/**
	 * Builds a playlist from a template's details and the tracks of string arrays.
	 */
	public static class PlaylistExpander {
		public String description;
		public String author;
		public String url;
		public String imageUrl;
		private final Playlist result = new Playlist();
		private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

		public PlaylistExpander(String id, String title) {
			result.id = id;
			result.title = title;
		}

		/**
		 * Adds one track per entry of the arrays, which have the same length.
		 */
		public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			if (state == PlaylistLoader.LoaderState.PENDING) {
				state = PlaylistLoader.LoaderState.RUNNING;
			}
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				result.tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
			}
			return this;
		}

		public Playlist build() {
			result.description = description;
			result.author = author;
			result.url = url;
			result.imageUrl = imageUrl;
			if (state != PlaylistLoader.LoaderState.CANCELLED) {
				state = PlaylistLoader.LoaderState.DONE;
			}
			return result;
		}

		public void cancel() {
			state = PlaylistLoader.LoaderState.CANCELLED;
		}

		public boolean isCancelled() {
			return state == PlaylistLoader.LoaderState.CANCELLED;
		}

		public boolean isPending() {
			return state == PlaylistLoader.LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == PlaylistLoader.LoaderState.RUNNING;
		}
	}
}
