// Stand-in for the ad SDK's HTTP request/response holder.
package com.aiming.mdt.sdk.common.network;

import java.util.Map;

public class NetworkInfo {
    final String url;
    final Map<String, String> headers;
    byte[] reqContent;
    String respMsg;

    private NetworkInfo(String url, Map<String, String> headers, byte[] reqContent) {
        this.url = url;
        this.headers = headers;
        this.reqContent = reqContent;
    }

    public static NetworkInfo buildPostInfo(String url, Map<String, String> headers,
            byte[] reqContent) {
        return new NetworkInfo(url, headers, reqContent);
    }

    public void setReqContent(byte[] reqContent) {
        this.reqContent = reqContent;
    }

    public String getRespMsg() {
        return respMsg;
    }
}
