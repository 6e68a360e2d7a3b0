/*
 * Stand-in for the Omron wellness cloud (measurement API, OAuth token endpoint) and the app's server
 * (addUserDevice), which can't be reached here: an HTTP server on 127.0.0.1 that issues tokens, keeps
 * uploaded readings and records device registrations.
 */
package com.app.flint_pt.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class OmronCloudStub {

    static final String[] DEVICE_FIELDS = {"oauth_token", "oauth_token_secret", "device_user_id", "device_id"};

    private final HttpServer server;
    private final JsonArray readings = new JsonArray();
    /** The access and refresh tokens issued last; only these are accepted. */
    public volatile String accessToken, refreshToken;
    /** The device registrations received, and the paths of all requests served, in order. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public OmronCloudStub(int port) throws IOException {
        issueTokens();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Takes one reading as a device uploads it; dateTime is yyyy-MM-ddTHH:mm:ss. */
    public synchronized void upload(int systolic, int diastolic, int pulse, String deviceType, String dateTime) {
        JsonObject reading = new JsonObject();
        reading.addProperty("id", readings.size() + 1);
        reading.addProperty("systolic", systolic);
        reading.addProperty("diastolic", diastolic);
        reading.addProperty("pulse", pulse);
        reading.addProperty("pulseUnits", "bpm");
        reading.addProperty("bloodPressureUnits", "mmHg");
        reading.addProperty("deviceType", deviceType);
        reading.addProperty("dateTime", dateTime);
        readings.add(reading);
    }

    private void issueTokens() {
        accessToken = UUID.randomUUID().toString();
        refreshToken = UUID.randomUUID().toString();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        int status = 200;
        JsonObject body = new JsonObject();
        if (path.equals("/api/measurement")) {
            LocalDate since = null;
            try {
                since = LocalDate.parse(form.getOrDefault("since", ""), DateTimeFormatter.ofPattern("MM/dd/yyyy"));
            } catch (RuntimeException e) {
                status = 400;
                body.addProperty("Message", "The since value is invalid.");
            }
            if (!("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                body.addProperty("Message", "Authorization has been denied for this request.");
            } else if (since != null) {
                JsonArray found = new JsonArray();
                for (int i = 0; i < readings.size(); i++) {
                    JsonObject reading = readings.get(i).getAsJsonObject();
                    if (!LocalDate.parse(reading.get("dateTime").getAsString().substring(0, 10)).isBefore(since)) {
                        found.add(reading);
                    }
                }
                JsonObject result = new JsonObject();
                result.add("bloodPressure", found);
                body.add("result", result);
            }
        } else if (path.equals("/connect/token")) {
            // Only the refresh_token grant is served, and any non-empty client_id and
            // client_secret are accepted. A real OAuth 2.0 token endpoint checks the client
            // credentials and answers a bad client with invalid_client, not invalid_grant.
            if ("refresh_token".equals(form.get("grant_type")) && refreshToken.equals(form.get("refresh_token"))
                    && !form.getOrDefault("client_id", "").isEmpty() && !form.getOrDefault("client_secret", "").isEmpty()) {
                issueTokens();
                body.addProperty("access_token", accessToken);
                body.addProperty("refresh_token", refreshToken);
                // expires_in is always 3600, yet this stub never expires an access token. An old
                // token stops working only when new tokens are issued.
                body.addProperty("expires_in", 3600);
                body.addProperty("token_type", "Bearer");
            } else {
                status = 400;
                body.addProperty("error", "invalid_grant");
            }
        } else if (path.equals("/addUserDevice")) {
            body.addProperty("status", "success");
            for (String field : DEVICE_FIELDS) {
                if (form.getOrDefault(field, "").isEmpty()) {
                    body.addProperty("status", "error");
                    body.addProperty("message", field + " is missing");
                }
            }
            if (body.get("status").getAsString().equals("success")) {
                registrations.add(form);
            }
        } else {
            status = 404;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
