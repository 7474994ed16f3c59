/*
 * Blocking form POST over HttpURLConnection. httpPost URL-encodes each parameter, writes the body,
 * checks the status, then reads the whole reply into memory and decodes it as UTF-8; every failure
 * path ends in null after an error log, and the finally block always disconnects.
 */
package com.xxx.sdk.utils;

import com.xxx.sdk.log.XXXLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class XXXHttpUtils {

    /**
     * Posts params as a UTF-8 form and waits for the reply. Returns the body, or null on any
     * failure or a non-2xx status. Blocks, so callers run it off the main thread.
     */
    public static String httpPost(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append("&");
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Connecting and each read wait at most 10 s; a timeout throws and ends in the catch
            // below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request and reads the status; it is checked first because
            // getInputStream throws for error statuses such as 404.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                XXXLog.e("XXXSDK", "http post " + url + " failed, status " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            XXXLog.e("XXXSDK", "http post " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
