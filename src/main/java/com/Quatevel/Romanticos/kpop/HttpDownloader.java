package com.Quatevel.Romanticos.kpop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file. The body is written to a ".part" file that becomes the target only when
 * complete, so an existing target is always a whole copy.
 */
public class HttpDownloader {
	/**
	 * Told the size (0 when unknown) once the headers are in, then asked for the number of bytes
	 * between progress reports. onProgress gets the bytes fetched so far and returns true to cancel.
	 */
	public interface ProgressListener {
		void setTotalBytes(long size);

		int getChunkSize();

		boolean onProgress(long progressBytes);
	}

	/**
	 * Throws IOException when the request fails, the status is not 2xx or the Content-Type is one of
	 * unacceptedMimeTypes. A cancel returns normally and leaves no file.
	 */
	public static void download(String fromUri, File file, String acceptHeader, Collection<String> unacceptedMimeTypes, ProgressListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		if (acceptHeader != null) {
			connection.setRequestProperty("Accept", acceptHeader);
		}
		File part = new File(file.getPath() + ".part");
		try {
			int code = connection.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException(fromUri + ": HTTP " + code);
			}
			String type = connection.getContentType();
			if (type != null && unacceptedMimeTypes != null && unacceptedMimeTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
				throw new IOException(fromUri + ": unacceptable type " + type);
			}
			listener.setTotalBytes(Math.max(connection.getContentLength(), 0));
			int chunk = listener.getChunkSize();
			file.getParentFile().mkdirs();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buffer = new byte[8192];
				long bytes = 0;
				long next = chunk;
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
					bytes += n;
					if (bytes >= next) {
						next = bytes + chunk;
						if (listener.onProgress(bytes)) {
							return;
						}
					}
				}
				if (listener.onProgress(bytes)) {
					return;
				}
			}
			if (!part.renameTo(file)) {
				throw new IOException("Unable to write " + file);
			}
		} finally {
			part.delete();
			connection.disconnect();
		}
	}
}
