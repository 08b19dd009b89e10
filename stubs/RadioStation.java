/*
 * Stand-in for the real radio servers, which can't be had here: a small station on 127.0.0.1.
 *
 *   java stubs/RadioStation.java PORT "Artist - Title" [audio-file]
 *
 * Serves /listen.pls and /listen.m3u, playlists naming http://localhost:PORT/stream, and /stream:
 * the audio file looped or, with none, a WAV header and then an endless 440 Hz 8-bit 8 kHz tone.
 * A client that sends "Icy-MetaData: 1" gets the headers icy-metaint: 8192, icy-name and icy-genre
 * and, after every 8192 audio bytes, a metadata block StreamTitle='<title>'; padded to a multiple
 * of 16. It streams until the client disconnects. /clips/NAME.wav is a finite audio file (the
 * audio file given or, with none, five seconds of the tone as a WAV file) for offline copies.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

public class RadioStation {
	static final int METAINT = 8192;

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String title = args.length > 1 ? args[1] : "Stand-in Artist - Stand-in Title";
		byte[] head = args.length > 2 ? new byte[0] : wavHeader(-1);
		byte[] loop = args.length > 2 ? Files.readAllBytes(Paths.get(args[2])) : tone();
		String stream = "http://localhost:" + port + "/stream";

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/listen.pls", exchange -> text(exchange, "audio/x-scpls",
				"[playlist]\nNumberOfEntries=1\nFile1=" + stream + "\nTitle1=Stand-in station\nLength1=-1\nVersion=2\n"));
		server.createContext("/listen.m3u", exchange -> text(exchange, "audio/x-mpegurl",
				"#EXTM3U\n#EXTINF:-1,Stand-in station\n" + stream + "\n"));
		server.createContext("/stream", exchange -> stream(exchange, head, loop, title));
		server.createContext("/clips/", exchange -> clip(exchange, head, loop));
		server.start();
		System.out.println("Stand-in radio station on http://localhost:" + port + "/ (listen.pls, listen.m3u, stream, clips/NAME.wav)");
	}

	static void text(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Sends head once, then loop over and over, with a metadata block after every METAINT bytes. */
	static void stream(HttpExchange exchange, byte[] head, byte[] loop, String title) throws IOException {
		boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
		exchange.getResponseHeaders().set("Content-Type", head.length > 0 ? "audio/wav" : "audio/mpeg");
		if (icy) {
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
			exchange.getResponseHeaders().set("icy-name", "Stand-in station");
			exchange.getResponseHeaders().set("icy-genre", "K-Pop");
		}
		exchange.sendResponseHeaders(200, 0);
		byte[] meta = metadata(title);
		byte[] chunk = new byte[METAINT];
		int position = -head.length; // below 0 while still in the header
		try (OutputStream out = exchange.getResponseBody()) {
			while (true) {
				for (int i = 0; i < METAINT; i++) {
					chunk[i] = position < 0 ? head[head.length + position] : loop[position];
					position = position + 1 == loop.length ? 0 : position + 1;
				}
				out.write(chunk);
				if (icy) {
					out.write(meta);
				}
				out.flush();
			}
		} catch (IOException disconnected) {
			// The client went away.
		}
	}

	/** The audio file once, or five seconds of the tone as a WAV file of that length. */
	static void clip(HttpExchange exchange, byte[] head, byte[] loop) throws IOException {
		byte[] body = loop;
		if (head.length > 0) {
			body = new byte[44 + 5 * loop.length];
			System.arraycopy(wavHeader(5 * loop.length), 0, body, 0, 44);
			for (int i = 0; i < 5; i++) {
				System.arraycopy(loop, 0, body, 44 + i * loop.length, loop.length);
			}
		}
		exchange.getResponseHeaders().set("Content-Type", head.length > 0 ? "audio/wav" : "audio/mpeg");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The length byte (in blocks of 16) and StreamTitle='title'; padded with zeros. */
	static byte[] metadata(String title) {
		byte[] text = ("StreamTitle='" + title.replace("'", "") + "';").getBytes(StandardCharsets.UTF_8);
		int blocks = (text.length + 15) / 16;
		byte[] meta = new byte[1 + blocks * 16];
		meta[0] = (byte) blocks;
		System.arraycopy(text, 0, meta, 1, text.length);
		return meta;
	}

	/** A WAV header for 8-bit unsigned mono 8 kHz PCM of the given data length, -1 for open. */
	static byte[] wavHeader(int length) {
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(length < 0 ? -1 : 36 + length)
				.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
				.putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(length);
		return header.array();
	}

	/** One second of a 440 Hz tone as 8-bit unsigned samples at 8 kHz. */
	static byte[] tone() {
		byte[] samples = new byte[8000];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000));
		}
		return samples;
	}
}
