// Stand-in for the ad host: a local HTTP server that answers campaign requests, serves a data
// folder's files and records reports.
package com.aiming.mdt.sdk.shell;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Routes on 127.0.0.1:
 * /cp?pid=..  campaign request (CampaignLoader):
 *             {"campaign":{the placement's campaign from the campaigns file}},
 *             or {"msg":"2001"} when the file has none for the placement;
 * /xr  event reports (gzip body, recorded unzipped);
 * any other path naming a file in the data folder (images, videos, the /vl end card, pages):
 * that file;
 * anything else (impression URLs, landing pages): 200, empty, recorded.
 * The campaigns file is one JSON object keyed by placement id; "{host}" in it becomes this
 * server's URL.
 */
public class AdHostServer {
    private final HttpServer server;
    private final JSONObject campaigns;
    private final Path folder;
    private final List<Request> requests = new ArrayList<>();

    /** Serves the files under folder, the data folder that goes with campaignsJson. */
    public AdHostServer(int port, String campaignsJson, File folder)
            throws IOException, JSONException {
        this.folder = folder.toPath().toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        campaigns = new JSONObject(campaignsJson.replace("{host}",
                "http://127.0.0.1:" + server.getAddress().getPort()));
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received on the path, in arrival order. */
    public synchronized List<Request> recorded(String path) {
        List<Request> list = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        InputStream in = new ByteArrayInputStream(body);
        if (path.equals("/xr") && body.length > 0) {
            in = new GZIPInputStream(in);
        }
        synchronized (this) {
            requests.add(new Request(path, query,
                    new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        byte[] response = new byte[0];
        String type = "text/plain";
        Path file = folder.resolve(path.substring(1)).normalize();
        if (path.equals("/cp")) {
            JSONObject campaign = campaigns.optJSONObject(param(query, "pid"));
            response = (campaign == null ? "{\"msg\":\"2001\"}"
                    : "{\"campaign\":" + campaign + "}").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (file.startsWith(folder) && Files.isRegularFile(file)) {
            response = Files.readAllBytes(file);
            // by the file name's extension, else by the content (the extensionless pages are HTML)
            type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            if (type == null) {
                type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(response));
            }
            if (type == null) {
                type = "application/octet-stream";
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, response.length == 0 ? -1 : response.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    public static class Request {
        public final String path;
        public final String query;
        public final String body;

        Request(String path, String query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }
}
