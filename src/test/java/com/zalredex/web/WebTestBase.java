package com.zalredex.web;

import com.alibaba.fastjson.JSONObject;
import com.api.wbi.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the launcher once on a free port, against the database of stubs/db/start, and calls the
 * web layer over HTTP with the userid header, as a user's page would.
 */
public abstract class WebTestBase {

    private static String base;

    @BeforeAll
    static synchronized void startServer() throws Exception {
        if (base == null) {
            Server server = Launcher.start(0);
            base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
    }

    /** A name of the test's own, so that tests never share rows. */
    protected static String unique(String prefix) {
        return prefix + "_" + Long.toHexString(System.nanoTime());
    }

    /** POSTs the form (name, value, name, value, ...) as user 1 to /api/edc/report/{path}. */
    protected static JSONObject call(String path, String... form) throws IOException {
        return callAs("1", path, form);
    }

    /** The data of a call that must succeed. */
    protected static Object data(String path, String... form) throws IOException {
        JSONObject result = call(path, form);
        if (!result.getBooleanValue("api_status")) {
            throw new AssertionError(path + " answered " + result);
        }
        return result.get("data");
    }

    /** POSTs the form as the given user (null: no userid header) and parses the JSON answer. */
    protected static JSONObject callAs(String userId, String path, String... form) throws IOException {
        return JSONObject.parseObject(new String(post(userId, "/api/edc/report/" + path, form), StandardCharsets.UTF_8));
    }

    protected static byte[] post(String userId, String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = open(userId, path);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    protected static HttpURLConnection open(String userId, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (userId != null) {
            connection.setRequestProperty("userid", userId);
        }
        return connection;
    }

    protected static byte[] read(HttpURLConnection connection) throws IOException {
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode() + " from " + connection.getURL());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
