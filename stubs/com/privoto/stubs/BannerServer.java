// Stand-in for the banner web service that the Info tab (SyncFragment) reads: a local HTTP server that
// answers GET .../webservice.php?action=getBanners with the JSON file stubs/banners.json.
package com.privoto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BannerServer {
    private final Path json;
    private HttpServer server;

    public BannerServer() {
        this(Paths.get("stubs", "banners.json"));
    }

    public BannerServer(Path json) {
        this.json = json;
    }

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL, e.g. http://127.0.0.1:40123/ */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                boolean banners = "GET".equals(exchange.getRequestMethod())
                        && exchange.getRequestURI().getPath().endsWith("webservice.php")
                        && query != null && ("&" + query + "&").contains("&action=getBanners&");
                byte[] body = banners ? Files.readAllBytes(json) : "Not found".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", banners ? "application/json" : "text/plain");
                exchange.sendResponseHeaders(banners ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
