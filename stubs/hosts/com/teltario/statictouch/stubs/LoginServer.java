// Stands in for the sign-in service that LoginActivity calls (GET <url>?userName=&password=).
package com.teltario.statictouch.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds accounts (name, password, uid) and checks a sign-in against them. The answer is the
 * reply object written as a JSON string literal, e.g. "{\"status\":1,\"uid\":42}", or status 0 with
 * an errorMsg.
 */
public class LoginServer {

    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Long> uids = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private volatile String nextReply;

    public LoginServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", this::handle);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
    }

    public void addAccount(String name, String password, long uid) {
        passwords.put(name, password);
        uids.put(name, uid);
    }

    /** The next sign-in is answered with this reply object text instead, as a server at fault might answer it. */
    public void answerNext(String replyJson) {
        nextReply = replyJson;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String name = query.get("userName");
        Map<String, Object> reply = new LinkedHashMap<>();
        if (name == null || !passwords.containsKey(name)) {
            reply.put("status", 0);
            reply.put("errorMsg", "用户名不存在");
        } else if (!passwords.get(name).equals(query.get("password"))) {
            reply.put("status", 0);
            reply.put("errorMsg", "密码错误");
        } else {
            reply.put("status", 1);
            reply.put("uid", uids.get(name));
        }
        String replyJson = nextReply != null ? nextReply : gson.toJson(reply);
        nextReply = null;
        byte[] body = gson.toJson(replyJson).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
