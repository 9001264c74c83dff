/*
 * The server keeps likes and comments only in memory, starting empty each time it is built, while
 * items are loaded once from the data file. Requests under /items are handled one at a time under
 * the object's lock. An unknown guid or sub-path gets 404 with "{}", a DELETE never takes a like
 * count below 0, and a GET or PUT on likes returns the count unchanged.
 */
package com.zalralor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend: an in-memory HTTP server on the given address. It serves the
 * items of a JSON data file (GET /items, GET /items/{guid}), keeps like counts
 * (GET, POST to like, DELETE to unlike: /items/{guid}/likes) and comments
 * (GET, POST: /items/{guid}/comments) per item, and the bytes of the files in a folder
 * (GET /files/{name}).
 */
public class BackendServer {

    private final HttpServer server;
    private final File mediaDir;
    private final Map<String, JSONObject> items = new LinkedHashMap<>();
    private final Map<String, Integer> likes = new HashMap<>();
    private final Map<String, JSONArray> comments = new HashMap<>();

    public BackendServer(String address, File dataFile, File mediaDir) throws IOException, JSONException {
        this.mediaDir = mediaDir;
        JSONArray data = new JSONArray(new String(read(new FileInputStream(dataFile)), "UTF-8"));
        for (int i = 0; i < data.length(); i++) {
            items.put(data.getJSONObject(i).getString("guid"), data.getJSONObject(i));
        }
        URL url = new URL(address);
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/items", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    handleItems(exchange);
                } catch (JSONException e) {
                    reply(exchange, 500, e.toString().getBytes("UTF-8"));
                }
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(BackendServer.this.mediaDir, new File(exchange.getRequestURI().getPath()).getName());
                if (file.isFile()) {
                    reply(exchange, 200, read(new FileInputStream(file)));
                } else {
                    reply(exchange, 404, new byte[0]);
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handleItems(HttpExchange exchange) throws IOException, JSONException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String method = exchange.getRequestMethod();
        if (path.length == 2) {
            reply(exchange, 200, new JSONArray(items.values()).toString());
            return;
        }
        String guid = path[2];
        if (!items.containsKey(guid)) {
            reply(exchange, 404, "{}");
        } else if (path.length == 3) {
            reply(exchange, 200, items.get(guid).toString());
        } else if ("likes".equals(path[3])) {
            int count = likes.containsKey(guid) ? likes.get(guid) : 0;
            if ("POST".equals(method)) {
                count++;
            } else if ("DELETE".equals(method)) {
                count = Math.max(0, count - 1);
            }
            likes.put(guid, count);
            reply(exchange, 200, new JSONObject().put("count", count).toString());
        } else if ("comments".equals(path[3])) {
            if (!comments.containsKey(guid)) {
                comments.put(guid, new JSONArray());
            }
            if ("POST".equals(method)) {
                String text = new String(read(exchange.getRequestBody()), "UTF-8");
                comments.get(guid).put(new JSONObject().put("text", text));
            }
            reply(exchange, 200, comments.get(guid).toString());
        } else {
            reply(exchange, 404, "{}");
        }
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, status, json.getBytes("UTF-8"));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int numRead;
        while ((numRead = in.read(buffer)) != -1) {
            content.write(buffer, 0, numRead);
        }
        in.close();
        return content.toByteArray();
    }
}
