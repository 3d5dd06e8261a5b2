/*
 * Stand-in for the app's content feed server: the web host behind R.string.feed_news,
 * feed_videos and feed_whats_hot (news.json, videos.json, whatsHot.json) and the pictures
 * those feeds name, and the file host the download plug-in resumes from.
 *
 * It serves the files of stubs/feedserver/data/ by path, on 127.0.0.1 only, with Content-Length,
 * and answers "Range: bytes=N-" with 206 and Content-Range.
 *
 * Run from the repository root: java stubs/feedserver/FeedServer.java [port [dataDir]]
 * (port 8765 and stubs/feedserver/data by default).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {

	static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		final Path root = Paths.get(args.length > 1 ? args[1] : "stubs/feedserver/data").toAbsolutePath().normalize();

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				serve(exchange, root);
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("FeedServer on http://127.0.0.1:" + port + "/ serving " + root);
	}

	/**
	 * GET and HEAD of a file under root; 404 for anything outside it or missing.
	 */
	static void serve(HttpExchange exchange, Path root) throws IOException {
		String method = exchange.getRequestMethod();
		Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!"GET".equals(method) && !"HEAD".equals(method)) {
			exchange.sendResponseHeaders(405, -1);
			return;
		}
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}

		byte[] data = Files.readAllBytes(file);
		String name = file.getFileName().toString();
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream");
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");

		int start = 0;
		int status = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null) {
			Matcher m = RANGE.matcher(range.trim());
			if (m.matches()) {
				long from = Long.parseLong(m.group(1));
				if (from >= data.length) {
					// nothing left to send from that offset
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				start = (int) from;
				status = 206;
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + start + "-" + (data.length - 1) + "/" + data.length);
			}
		}

		int length = data.length - start;
		if ("HEAD".equals(method)) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(status, -1);
			return;
		}
		exchange.sendResponseHeaders(status, length == 0 ? -1 : length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data, start, length);
		}
	}
}
