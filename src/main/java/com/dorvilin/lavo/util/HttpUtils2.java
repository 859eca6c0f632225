/*
 * Sends a text body by HTTP POST and returns the reply decoded in the same charset, turning
 * failures into fixed strings instead of exceptions. sendPostMessage opens the connection and
 * hands it to post. HttpsUtils also calls post with its own HTTPS connection, so both paths share
 * timeouts, headers and error strings.
 */
package com.dorvilin.lavo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpUtils2 {

    /**
     * POST 请求, 返回回复文本; 网络错误返回 "Network Anomaly", 超时返回 "Network timeout".
     */
    public static String sendPostMessage(String path, String body, String encode) {
        try {
            return post((HttpURLConnection) new URL(path).openConnection(), body, encode);
        } catch (SocketTimeoutException e) {
            return "Network timeout";
        } catch (IOException e) {
            return "Network Anomaly";
        }
    }

    static String post(HttpURLConnection conn, String body, String encode) throws IOException {
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // An unknown charset name makes getBytes throw UnsupportedEncodingException, which is
            // an IOException, so callers get "Network Anomaly".
            byte[] data = body.getBytes(encode);
            conn.setRequestProperty("Content-Type", "text/plain; charset=" + encode);
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // For an error status such as 404, getInputStream throws, so such replies also come
            // back as "Network Anomaly".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString(encode);
        } finally {
            conn.disconnect();
        }
    }
}
