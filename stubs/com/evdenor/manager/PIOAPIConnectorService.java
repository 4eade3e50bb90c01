// Stand-in for the push SDK's request service (com.evdenor.manager.PIOAPIConnectorService, not
// served by any registry). It sends each request of evdenor.core to the URL it names (the push
// server configured in assets/evdenor_config.json) and reports the answer.
package com.evdenor.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import evdenor.core.PushLog;

/**
 * Runs one HTTP request per work item. The "requestParams" map names the request with the keys
 * httpRequestUrl, httpRequestType (GET or POST), httpRequestContentType and
 * httpRequestHeaderAccept; its other entries are the body: a JSON request sends "payload" as it
 * is, a form request sends every other entry as a form field. The answer goes to the
 * "resultReceiver" extra as the HTTP status with the body, or -1 with the reason.
 */
public class PIOAPIConnectorService extends JobIntentService {

    private static final int TIMEOUT_MS = 30000;

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleWork(@NonNull Intent intent) {
        Map<String, String> params = (Map<String, String>) intent.getSerializableExtra("requestParams");
        ResultReceiver receiver = intent.getParcelableExtra("resultReceiver");
        if (params == null) {
            reply(receiver, -1, null, "request params unavailable");
            return;
        }
        String url = params.get("httpRequestUrl");
        String method = params.get("httpRequestType");
        if (url == null || method == null) {
            reply(receiver, -1, null, "request url or type unavailable");
            return;
        }
        String contentType = params.get("httpRequestContentType");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method.toUpperCase());
            if (params.get("httpRequestHeaderAccept") != null) {
                connection.setRequestProperty("Accept", params.get("httpRequestHeaderAccept"));
            }
            if ("POST".equalsIgnoreCase(method) || "PUT".equalsIgnoreCase(method)) {
                byte[] body = body(params, contentType).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                }
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? read(in) : "";
            PushLog.info("PIOAPIC " + method + " " + url + " -> " + status);
            reply(receiver, status, text, status >= 200 && status < 300 ? null : "HTTP " + status + " " + text);
        } catch (IOException e) {
            PushLog.warn("PIOAPIC " + method + " " + url + " failed: " + e);
            reply(receiver, -1, null, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The request body: the payload for JSON, else the non-request entries as a form.
     */
    private static String body(Map<String, String> params, String contentType) throws UnsupportedEncodingException {
        if (contentType != null && contentType.contains("json")) {
            String payload = params.get("payload");
            return payload != null ? payload : "";
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().startsWith("httpRequest") || entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(ResultReceiver receiver, int code, String response, String error) {
        if (receiver == null) {
            PushLog.warn("PIOAPIC no result receiver; result " + code + " dropped");
            return;
        }
        Bundle data = new Bundle();
        data.putString(PIOAPIResultReceiver.KEY_RESPONSE, response);
        data.putString(PIOAPIResultReceiver.KEY_ERROR, error);
        receiver.send(code, data);
    }
}
