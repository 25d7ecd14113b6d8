// Stand-in of the Spiget API (v2) for the plug-in's update check: not the real service.
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves one file as the latest version of any resource id: GET /v2/resources/ID,
 * /v2/resources/ID/versions/latest and /v2/resources/ID/download.
 */
public class SpigetStandIn {

	/** Port 0 takes a free one; the API's base address is then http://localhost:PORT/v2. */
	public static HttpServer start(int port, File file, String version, boolean external) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v2/resources/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().substring("/v2/resources/".length()).split("/");
			String name = file.getName();
			try {
				int id = Integer.parseInt(path[0]);
				if (path.length == 1) {
					JsonObject download = new JsonObject();
					download.addProperty("type", external ? "external" : name.substring(Math.max(0, name.lastIndexOf('.'))));
					download.addProperty("size", file.length());
					download.addProperty("sizeUnit", "B");
					download.addProperty("url", "resources/" + id + "/download");
					JsonObject resource = new JsonObject();
					resource.addProperty("id", id);
					resource.addProperty("external", external);
					resource.add("file", download);
					send(exchange, 200, resource.toString().getBytes(StandardCharsets.UTF_8));
				} else if (path.length == 3 && path[1].equals("versions") && path[2].equals("latest")) {
					JsonObject latest = new JsonObject();
					// The id comes from the version text and stays non-negative because the sign
					// bit is cleared, so it changes only when the version does; the real service
					// gives the id the site assigned.
					latest.addProperty("id", version.hashCode() & Integer.MAX_VALUE);
					latest.addProperty("name", version);
					latest.addProperty("releaseDate", file.lastModified() / 1000);
					send(exchange, 200, latest.toString().getBytes(StandardCharsets.UTF_8));
				} else if (path.length == 2 && path[1].equals("download") && !external) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			} catch (NumberFormatException e) {
				send(exchange, 404, new byte[0]);
			}
		});
		server.start();
		return server;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** PORT FILE VERSION EXTERNAL, for example: 8765 Security.jar 2.0 false */
	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("Usage: java -cp server.jar stubs.SpigetStandIn <port> <file> <version> <external: true|false>");
			System.exit(2);
		}
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], Boolean.parseBoolean(args[3]));
		System.out.println("Spiget stand-in at http://localhost:" + server.getAddress().getPort() + "/v2");
	}
}
