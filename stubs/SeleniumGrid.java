// Stand-in for a Selenium grid with its browsers: answers the W3C WebDriver calls of the framework; no browser runs.
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class SeleniumGrid {

	public static void main(String[] args) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Every screenshot is the same blank 800x600 PNG, unlike a real browser's capture of the
		// page.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
		String screenshot = Base64.getEncoder().encodeToString(png.toByteArray());
		Set<String> deleted = ConcurrentHashMap.newKeySet();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String answer = "{\"value\":null}";
			int status = 200;
			if (method.equals("POST") && path.equals("/session")) {
				// The first object after "Match" is echoed back as the session's capabilities,
				// where a real grid answers with those the browser actually has.
				int start = body.indexOf('{', body.indexOf("Match")), end = start;
				for (int depth = 1; depth > 0; ) {
					char c = body.charAt(++end);
					depth += c == '{' ? 1 : c == '}' ? -1 : 0;
				}
				String capabilities = body.substring(start, end + 1);
				path += " " + capabilities;
				answer = "{\"value\":{\"sessionId\":\"" + UUID.randomUUID() + "\",\"capabilities\":" + capabilities + "}}";
			} else if (path.endsWith("/screenshot")) {
				answer = "{\"value\":\"" + screenshot + "\"}";
			} else if (method.equals("DELETE")) {
				deleted.add(path.substring("/session/".length()));
			} else if (path.startsWith("/video/") && deleted.contains(path.replaceAll("/video/|\\.mp4", ""))) {
				answer = "placeholder video of session " + path;
			} else {
				status = 404;
				answer = "{\"value\":{\"error\":\"unknown command\",\"message\":\"" + path + "\"}}";
			}
			System.out.println(method + " " + path);
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("Selenium grid stand-in at http://localhost:" + args[0]);
	}
}
