// Stand-in for the ad host: a local HTTP server that answers campaign requests and records reports.
package com.aiming.mdt.sdk.shell;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

/**
 * Routes on 127.0.0.1:
 * /cp?pid=..  campaign request (AdLoader3): {"campaign":{the placement's campaign from the campaigns file}},
 *             or {"msg":"2001"} when the file has none for the placement;
 * /img/WxH.png  a solid PNG of that size; /video/*  a tiny video file; /vl  the video end card page;
 * /wall  an appwall page (a deep link and a close button on the "sdk" bridge);
 * /xr  event reports (gzip body, recorded unzipped); anything else (impression URLs, pages): 200, recorded.
 * The campaigns file is one JSON object keyed by placement id; "{host}" in it becomes this server's URL.
 */
public class AdHostServer {
    private static final byte[] VIDEO = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
    private static final String END_CARD = "<html><body style='background:#222;color:#fff'><h2 id='t'></h2>"
            + "<button onclick='vl.click()'>Install</button> <button onclick='vl.close()'>Close</button>"
            + "<script>document.getElementById('t').innerText=JSON.parse(vl.getCampaign()).title</script></body></html>";
    private static final String WALL = "<html><body><a href='market://details?id=com.example.racer'>Racer</a>"
            + " <button onclick='sdk.close()'>Close</button></body></html>";

    private final HttpServer server;
    private final JSONObject campaigns;
    private final List<Request> requests = new ArrayList<>();

    public AdHostServer(int port, String campaignsJson) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        campaigns = new JSONObject(campaignsJson.replace("{host}", "http://127.0.0.1:" + server.getAddress().getPort()));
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
            requests.add(new Request(path, query, new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        byte[] response = new byte[0];
        String type = "text/plain";
        if (path.equals("/cp")) {
            JSONObject campaign = campaigns.optJSONObject(param(query, "pid"));
            response = (campaign == null ? "{\"msg\":\"2001\"}" : "{\"campaign\":" + campaign + "}").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (path.startsWith("/img/")) {
            String[] size = path.substring(5).replace(".png", "").split("x");
            response = png(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            type = "image/png";
        } else if (path.startsWith("/video/")) {
            response = VIDEO;
            type = "video/mp4";
        } else if (path.equals("/vl") || path.equals("/wall")) {
            response = (path.equals("/vl") ? END_CARD : WALL).getBytes(StandardCharsets.UTF_8);
            type = "text/html";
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

    private static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0x2E7D32);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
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
