// Stand-in for the update service, which can't be had here. It answers CheckUpdate from the files
// <appCode>_<version>.apk in its folder and serves those files (wire format in README.md).
// Run: java stubs/UpdateServer.java <port> <folder>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            System.out.println("UpdateServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String name = exchange.getRequestURI().getPath().substring(1);
            File file = new File(folder, name);
            if (name.equals("CheckUpdate")) {
                send(exchange, 200, checkUpdate(exchange.getRequestURI().getQuery(), folder).getBytes(StandardCharsets.UTF_8));
            } else if (!name.contains("/") && file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    static String checkUpdate(String query, File folder) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        String appCode = params.get("appCode");
        String ver = params.get("ver");
        if (appCode == null || ver == null || !ver.matches("\\d+(\\.\\d+)*")) {
            return "{\"d\":{\"status\":0,\"data\":null}}";
        }
        Pattern apk = Pattern.compile(Pattern.quote(appCode) + "_(\\d+(\\.\\d+)*)\\.apk");
        String newest = null;
        for (String name : folder.list()) {
            Matcher m = apk.matcher(name);
            if (m.matches() && (newest == null || compare(m.group(1), newest) > 0)) {
                newest = m.group(1);
            }
        }
        if (newest == null) {
            return "{\"d\":{\"status\":1,\"data\":null}}";
        }
        return "{\"d\":{\"status\":1,\"data\":{\"last\":" + (compare(newest, ver) <= 0) + ",\"ver\":\"" + newest
                + "\",\"fileUrl\":\"" + appCode + "_" + newest + ".apk\"}}}";
    }

    // Dotted versions compared number by number: 1.10 is higher than 1.9.
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
