// Stand-in for the ad SDK's HTTP client: a real POST with HttpURLConnection.
package com.aiming.mdt.sdk.common.network;

import android.content.Context;

import com.aiming.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NetworkRequest {
    private final NetworkInfo info;

    public NetworkRequest(NetworkInfo info) {
        this.info = info;
    }

    /** Posts the request content and keeps the response code and body in the NetworkInfo. */
    public void makeRequest(Context context) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (info.headers != null) {
                for (Map.Entry<String, String> header : info.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                if (info.reqContent != null) {
                    out.write(info.reqContent);
                }
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream()
                    : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                IOUtil.copy(in, body);
                in.close();
            }
            info.respMsg = new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            IOUtil.close(conn);
        }
    }
}
