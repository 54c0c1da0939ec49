// Stand-in for the ad server, which cannot be had here: an HTTPS server on localhost that answers
// the SDK's requests with ads that point back at itself, and keeps a list of what it was asked for.
package com.ads.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServerStub {
	private static final String KEYSTORE = "stubs/server/adserver.p12";
	private static final char[] PASSWORD = "adserver".toCharArray();

	/** One request as the server received it. */
	public static final class Request {
		public final String path;
		public final String body;
		public final List<String> headerValues;

		Request(String path, String body, List<String> headerValues) {
			this.path = path;
			this.body = body;
			this.headerValues = headerValues;
		}
	}

	private final HttpsServer server;
	private final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final Map<String, Object[]> answers = new ConcurrentHashMap<String, Object[]>();

	public AdServerStub() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base URL to give AdConfig.setServerUrl. */
	public String baseUrl() {
		return "https://localhost:" + server.getAddress().getPort() + "/";
	}

	/** Makes /path answer with this status and body instead of its own. */
	public void answer(String path, int status, String body) {
		answers.put(path, new Object[] {status, body});
	}

	public List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** The paths asked for, in order. */
	public List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (Request request : requests) {
			paths.add(request.path);
		}
		return paths;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		List<String> headerValues = new ArrayList<String>();
		for (List<String> values : exchange.getRequestHeaders().values()) {
			headerValues.addAll(values);
		}
		requests.add(new Request(path, body, headerValues));
		int status = 200;
		String type = "text/html";
		byte[] content;
		Object[] answer = answers.get(path);
		if (answer != null) {
			status = (Integer) answer[0];
			content = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("banner")) {
			type = "application/json";
			content = banner().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("video")) {
			type = "application/xml";
			content = vast().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("appwall")) {
			status = 204;
			content = new byte[0];
		} else if (path.endsWith(".png")) {
			type = "image/png";
			content = image();
		} else {
			content = ("<html><body><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	/** A type-1 banner: an image with click, impression and error events. */
	public String banner() {
		String base = baseUrl();
		return "{\"type\":1,\"url\":\"" + base + "image/banner.png\",\"external\":false,\"eventsEnabled\":true,"
				+ "\"events\":{\"13\":\"" + base + "event/click\",\"14\":\"" + base + "event/impression\","
				+ "\"89\":\"" + base + "event/error\"},"
				+ "\"impressionUrls\":[\"" + base + "track/impression\"],"
				+ "\"clickUrls\":[\"" + base + "track/click\"]}";
	}

	/** A VAST 3.0 inline ad with one linear creative, written from the IAB's public spec. */
	public String vast() {
		String base = baseUrl();
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<VAST version=\"3.0\">\n"
				+ " <Ad id=\"stub-1\">\n"
				+ "  <InLine>\n"
				+ "   <AdSystem version=\"1.0\">AdServerStub</AdSystem>\n"
				+ "   <AdTitle>Stand-in video</AdTitle>\n"
				+ "   <Impression id=\"stub\">" + base + "track/impression</Impression>\n"
				+ "   <Creatives>\n"
				+ "    <Creative id=\"c1\" sequence=\"1\">\n"
				+ "     <Linear skipoffset=\"00:00:05\">\n"
				+ "      <Duration>00:00:15</Duration>\n"
				+ "      <TrackingEvents>\n"
				+ "       <Tracking event=\"start\">" + base + "track/start</Tracking>\n"
				+ "       <Tracking event=\"complete\">" + base + "track/complete</Tracking>\n"
				+ "      </TrackingEvents>\n"
				+ "      <AdParameters><![CDATA[{}]]></AdParameters>\n"
				+ "      <VideoClicks>\n"
				+ "       <ClickThrough>" + base + "page/landing</ClickThrough>\n"
				+ "       <ClickTracking id=\"c1\">" + base + "track/click</ClickTracking>\n"
				+ "      </VideoClicks>\n"
				+ "      <MediaFiles>\n"
				+ "       <MediaFile id=\"m1\" delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
				+ base + "media/ad.mp4</MediaFile>\n"
				+ "      </MediaFiles>\n"
				+ "      <Icons>\n"
				+ "       <Icon program=\"AdChoices\" width=\"20\" height=\"20\" xPosition=\"right\" yPosition=\"top\""
				+ " offset=\"00:00:02\" duration=\"00:00:03\">\n"
				+ "        <StaticResource creativeType=\"image/png\">" + base + "image/icon.png</StaticResource>\n"
				+ "        <IconClicks>\n"
				+ "         <IconClickThrough>" + base + "page/icon</IconClickThrough>\n"
				+ "         <IconClickTracking>" + base + "track/iconclick</IconClickTracking>\n"
				+ "        </IconClicks>\n"
				+ "        <IconViewTracking>" + base + "track/iconview</IconViewTracking>\n"
				+ "       </Icon>\n"
				+ "      </Icons>\n"
				+ "     </Linear>\n"
				+ "    </Creative>\n"
				+ "   </Creatives>\n"
				+ "  </InLine>\n"
				+ " </Ad>\n"
				+ "</VAST>\n";
	}

	private static byte[] image() throws IOException {
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 20; x++) {
			for (int y = 0; y < 20; y++) {
				image.setRGB(x, y, Color.ORANGE.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
