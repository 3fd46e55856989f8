/*
 * Serves a small HTTP API on the loopback address from a JSON file read once at construction: one
 * root handler splits the path and routes POST /events, /price, /benefits and
 * /apps/{id}/{key}/{benefits|status}, falling back to 404 with an empty body. Event bodies go into
 * a synchronized list that getEvents hands out as a copy, and the server runs from construction
 * until stop.
 */
package com.sylatia.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's back-end server, on 127.0.0.1. Answers from a JSON data file
 * (stubs/backend.json, or the path in the system property "backend.data") and keeps the events
 * POSTed to /events.
 */
public class BackendServer {

    private final JsonObject data;
    private final HttpServer server;
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * Starts on the given port, 0 for any free one.
     */
    public BackendServer(int port) throws IOException {
        this(port, System.getProperty("backend.data", "stubs/backend.json"));
    }

    public BackendServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The bodies POSTed to /events so far, in the order they came.
     */
    public List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 404;
        JsonElement answer = null;
        if (exchange.getRequestMethod().equals("POST") && path[0].equals("events")) {
            events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            status = 200;
            answer = new JsonObject();
        } else if (path[0].equals("price")) {
            JsonObject prices = child(child(data, "prices"), query.get("iap_pid"));
            JsonElement price = prices == null ? null
                    : prices.has(query.get("country_sim")) ? prices.get(query.get("country_sim")) : prices.get(query.get("country_cell"));
            if (price != null) {
                JsonObject shazingPrice = new JsonObject();
                shazingPrice.add("price", price);
                status = 200;
                answer = shazingPrice;
            }
        } else if (path[0].equals("benefits")) {
            status = 200;
            answer = data.get("benefits");
        } else if (path[0].equals("apps") && path.length == 4) {
            // /apps/{packageId}/{sdkKey}/{benefits|status}
            JsonObject app = child(child(data, "apps"), path[1]);
            if (app == null || !app.get("sdkKey").getAsString().equals(path[2])) {
                status = 401;
            } else if (path[3].equals("benefits")) {
                status = 200;
                answer = app.get("gameImages");
            } else if (path[3].equals("status")) {
                JsonObject projectStatus = new JsonObject();
                projectStatus.add("isActive", app.get("isActive"));
                status = 200;
                answer = projectStatus;
            }
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject child(JsonObject parent, String name) {
        return parent != null && name != null && parent.has(name) ? parent.getAsJsonObject(name) : null;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
