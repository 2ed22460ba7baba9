/*
 * STAND-IN SERVER, not the vendor's. The cloud settings server, the licence (activation) server
 * and the vendor's download site cannot be had here, so this one small HTTP server on 127.0.0.1
 * plays all three for tests and tries:
 *  - POST /exportsettings.ashx stores the SettingsXML of the request under its CloudID (a new ID
 *    when blank); POST /importsettings.ashx returns what is stored under a CloudID.
 *  - POST /activatedevice.ashx and /deactivatedevice.ashx always refuse.
 *  - any other GET serves a file from the folder it is given, asked by path or, as a proxy is
 *    asked, by full URL (point http.proxyHost/http.proxyPort at it).
 * Replies are <Response><Result/>...</Response>, as the app's clients parse them.
 * Run: java com.zallaren.stubs.StubServer [port] [folder]
 */
package com.zallaren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class StubServer {
	private final HttpServer server;
	private final File folder;
	private final Map<String, String> clouds = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();

	public StubServer(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.endsWith("/exportsettings.ashx")) {
				Document request = parse(body);
				String cloudId = text(request, "CloudID");
				if (cloudId.isEmpty()) {
					cloudId = newCloudId();
				}
				clouds.put(cloudId, text(request, "SettingsXML"));
				reply(exchange, 200, "<Result>true</Result>" + element("CloudID", cloudId));
			} else if (path.endsWith("/importsettings.ashx")) {
				String cloudId = text(parse(body), "CloudID");
				String settings = clouds.get(cloudId);
				if (settings == null) {
					reply(exchange, 200, "<Result>false</Result>" + element("Message", "No settings under cloud ID " + cloudId)
							+ "<ErrorCode>404</ErrorCode>");
				} else {
					reply(exchange, 200, "<Result>true</Result>" + element("CloudID", cloudId) + "<SettingsXML><![CDATA[" + settings + "]]></SettingsXML>");
				}
			} else if (path.endsWith("/activatedevice.ashx") || path.endsWith("/deactivatedevice.ashx")) {
				reply(exchange, 200, "<Result>false</Result><Message>This licence server stand-in refuses every request.</Message>"
						+ "<ErrorCode>403</ErrorCode>");
			} else {
				File file = new File(folder, path);
				if ("GET".equals(exchange.getRequestMethod()) && file.isFile()
						&& file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
					byte[] data = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, data.length);
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(data);
					}
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
			}
		} catch (Exception e) {
			reply(exchange, 500, "<Result>false</Result>" + element("Message", String.valueOf(e)));
		} finally {
			exchange.close();
		}
	}

	private String newCloudId() {
		String id;
		do {
			id = String.format("%012d", Math.abs(random.nextLong() % 1000000000000L));
		} while (clouds.containsKey(id));
		return id;
	}

	private static Document parse(byte[] body) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
	}

	private static String text(Document doc, String tag) {
		NodeList nodes = doc.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static String element(String tag, String text) {
		return "<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
	}

	private static void reply(HttpExchange exchange, int status, String inner) throws IOException {
		byte[] data = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + inner + "</Response>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File folder = new File(args.length > 1 ? args[1] : ".");
		StubServer stub = new StubServer(port, folder);
		System.out.println("Stub server on " + stub.url() + " serving " + folder.getAbsolutePath());
	}
}
