package fabrica.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fabrica.Constants;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's web site and, as the client's HTTP proxy, for the tracker's server: it
 * listens on this machine, logs each request it gets and answers 200 with a plain page.
 * Usage: WebSiteStandIn [port], the port defaulting to Constants.DEFAULT_WEB_PORT.
 */
public class WebSiteStandIn implements HttpHandler {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new WebSiteStandIn());
		server.start();
		System.out.println("Web stand-in listening on localhost:" + server.getAddress().getPort());
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		System.out.println("Web stand-in: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		byte[] page = ("<html><body><p>" + exchange.getRequestURI().getPath() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, page.length);
		OutputStream out = exchange.getResponseBody();
		out.write(page);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Constants.DEFAULT_WEB_PORT);
	}

}
