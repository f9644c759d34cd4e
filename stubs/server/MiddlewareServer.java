/*
 * Stand-in for the app's middleware server, which can't be had here: a plain file server.
 * GET or POST /api/<path> answers <data dir>/<path>.json with 200 and application/json; where a
 * file <path>.<status> (e.g. register.400) stands instead, it answers that status with the file's
 * text; else 404. Each request is printed as one line: method, path, query and body.
 *
 * Run: java stubs/server/MiddlewareServer.java <data dir> [port, default 8089]
 */
package com.calvezo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiddlewareServer {
    private static final String PREFIX = "/api/";

    private final File mDataDir;
    private final HttpServer mServer;
    private final List<String> mRequests = new CopyOnWriteArrayList<>();

    public MiddlewareServer(File dataDir, int port) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: MiddlewareServer <data dir> [port]");
            System.exit(2);
        }
        MiddlewareServer server = new MiddlewareServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089);
        server.start();
        System.out.println("Middleware stand-in on port " + server.getPort() + ", data " + args[0]);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /**
     * The lines printed so far, one a request.
     */
    public List<String> getRequests() {
        return mRequests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + path + " " + (query == null ? "" : query) + " " + body;
        mRequests.add(line);
        System.out.println(line);

        int status = 404;
        byte[] answer = "{\"code\":404,\"reason\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        String type = "application/json";
        if (path.startsWith(PREFIX) && !path.contains("..")) {
            String name = path.substring(PREFIX.length());
            File json = new File(mDataDir, name + ".json");
            File[] others = json.getParentFile() == null ? null : json.getParentFile().listFiles();
            if (json.isFile()) {
                status = 200;
                answer = Files.readAllBytes(json.toPath());
            } else if (others != null) {
                String base = new File(name).getName() + ".";
                for (File other : others) {
                    String suffix = other.getName().startsWith(base) ? other.getName().substring(base.length()) : "";
                    if (suffix.matches("[1-5]\\d\\d")) {
                        status = Integer.parseInt(suffix);
                        answer = Files.readAllBytes(other.toPath());
                        type = "text/plain";
                    }
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
