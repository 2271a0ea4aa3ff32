/*
 * Stand-in for the app's own REST servers, which can't be had: accounts, posts, notifications, the
 * supernova search host, the payments host (https://api.payments.example/), the older Retrofit 1
 * API and the PHP API (plus Amazon S3 and Cognito Identity, which the AWS SDK calls). One small
 * in-memory server on this machine answers every call of the Retrofit services in
 * com.elvatec.chatfind.api.services and does the work itself: accounts, follows, endorsements,
 * blocks, posts, comments, search by term and distance with scroll ids, pending notifications,
 * businesses and staff, invoices and wallets. Nothing is kept after the process ends.
 *
 * Plain HTTP on localhost:8090, one path prefix per API, as the base URL strings in res/values
 * build them: /accounts/, /posts/, /notifications/ (ApiEndpointClient and NotificationsClient),
 * /supernova/ (SupernovaClient), /api/ (RestClient, Retrofit 1) and the root (PHPClient, whose
 * absolute paths drop the /api/ part). HTTPS on port 443 for the host names that the code spells
 * out (api.payments.example, *.s3.amazonaws.com, cognito-identity.<region>.amazonaws.com) and plain
 * HTTP on port 80 for the S3 object URLs: a run points those names at 127.0.0.1 with
 * -Djdk.net.hosts.file=stubs/server/hosts and trusts the certificate that stubs/server/make-cert.sh
 * makes with -Djavax.net.ssl.trustStore. Requests may carry any Authorization header, or none.
 *
 * StubServer.start() starts it in-process (once; later calls do nothing), with the XMPP stand-in (Prosody);
 * main() runs it alone.
 */
package com.elvatec.chatfind.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final int HTTP_PORT = 8090;
    public static final int HTTPS_PORT = 443;
    public static final int S3_HTTP_PORT = 80;
    /** The base URL of the plain HTTP server, as url_prefix spells it. */
    public static final String BASE_URL = "http://localhost:" + HTTP_PORT + "/";

    /** The key store with the certificate for the HTTPS host names (made by make-cert.sh). */
    static final String KEYSTORE = System.getProperty("stubserver.keystore", "target/stub-tls/server.p12");
    static final String KEYSTORE_PASSWORD = System.getProperty("stubserver.keystore.password", "changeit");

    static final Store store = new Store();

    private static boolean started;

    private StubServer() {
    }

    /** Starts the servers unless they already run in this process. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
            http.createContext("/", new Handler(false));
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        } catch (IOException e) {
            throw new IllegalStateException("stub server: port " + HTTP_PORT + " is taken", e);
        }
        try {
            HttpServer s3 = HttpServer.create(new InetSocketAddress(loopback, S3_HTTP_PORT), 50);
            s3.createContext("/", new Handler(true));
            s3.setExecutor(Executors.newCachedThreadPool());
            s3.start();
        } catch (IOException e) {
            System.err.println("stub server: no plain HTTP for S3 on port " + S3_HTTP_PORT + ": " + e);
        }
        File keystore = new File(KEYSTORE);
        if (keystore.isFile()) {
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
                https.createContext("/", new Handler(true));
                https.setExecutor(Executors.newCachedThreadPool());
                https.start();
            } catch (Exception e) {
                System.err.println("stub server: no HTTPS on port " + HTTPS_PORT + ": " + e);
            }
        } else {
            System.err.println("stub server: no HTTPS, " + keystore.getAbsolutePath()
                    + " is missing (run stubs/server/make-cert.sh)");
        }
        Prosody.start();
        started = true;
    }

    /** Forgets everything stored, for a test that needs a clean server. */
    public static void reset() {
        synchronized (store) {
            store.clear();
        }
    }

    /**
     * Marks an invoice paid, as the payment provider's confirmation would. Billing is not rebuilt,
     * so nothing else pays an invoice: only a test calls this.
     */
    public static void setInvoicePaid(String invoiceId) {
        synchronized (store) {
            PaymentsApi.markPaid(store, invoiceId);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server: " + BASE_URL + " (accounts, posts, notifications, supernova, api),"
                + " https://api.payments.example/ on port " + HTTPS_PORT);
        Thread.currentThread().join();
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Sends each request to the API that its port, host and first path segment name. */
    private static final class Handler implements HttpHandler {
        private final boolean byHost;

        Handler(boolean byHost) {
            this.byHost = byHost;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Resp resp;
            try {
                Req req = new Req(exchange);
                synchronized (store) {
                    resp = route(req);
                }
            } catch (ApiError e) {
                resp = e.resp;
            } catch (Exception e) {
                e.printStackTrace();
                resp = Resp.json(500, Store.errors(String.valueOf(e)));
            }
            send(exchange, resp);
        }

        private Resp route(Req req) {
            if (byHost) {
                String host = req.host;
                if (host.equals("api.payments.example")) {
                    return PaymentsApi.handlePaymentsHost(store, req);
                }
                if (host.startsWith("cognito-identity.")) {
                    return S3Api.handleCognito(store, req);
                }
                if (host.endsWith("amazonaws.com")) {
                    return S3Api.handleS3(store, req);
                }
                throw new ApiError(Resp.json(404, Store.errors("Unknown host " + host)));
            }
            String first = req.seg.length > 0 ? req.seg[0] : "";
            switch (first) {
                case "accounts":
                    return AccountsApi.handle(store, req.shift());
                case "posts":
                    return PostsApi.handle(store, req.shift());
                case "notifications":
                    return NotificationsApi.handle(store, req.shift());
                case "supernova":
                    return SearchApi.handle(store, req.shift());
                case "api":
                    return LegacyApi.handle(store, req.shift());
                default:
                    return LegacyApi.handle(store, req);
            }
        }

        private static void send(HttpExchange exchange, Resp resp) throws IOException {
            exchange.getResponseHeaders().set("Cache-Control", "no-store");
            if (resp.type != null) {
                exchange.getResponseHeaders().set("Content-Type", resp.type);
            }
            for (Map.Entry<String, String> h : resp.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            boolean noBody = resp.body == null || resp.status == 204 || "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(resp.status, noBody ? -1 : resp.body.length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(resp.body);
                }
            }
            exchange.close();
        }
    }

    /** One request: method, decoded path segments, query, body and host name. */
    static final class Req {
        final String method;
        final String[] seg;
        final Map<String, String> query;
        final byte[] body;
        final String host;
        final HttpExchange exchange;
        String[] args = new String[0];

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            List<String> parts = new ArrayList<>();
            for (String p : exchange.getRequestURI().getRawPath().split("/")) {
                if (!p.isEmpty()) {
                    parts.add(decode(p));
                }
            }
            this.seg = parts.toArray(new String[0]);
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                this.body = readAll(in);
            }
            String h = exchange.getRequestHeaders().getFirst("Host");
            if (h == null) {
                h = "";
            }
            int colon = h.lastIndexOf(':');
            this.host = (colon > 0 && !h.endsWith("]") ? h.substring(0, colon) : h).toLowerCase();
        }

        private Req(Req from, String[] seg) {
            this.exchange = from.exchange;
            this.method = from.method;
            this.seg = seg;
            this.query = from.query;
            this.body = from.body;
            this.host = from.host;
        }

        /** The same request without its first path segment. */
        Req shift() {
            String[] rest = new String[Math.max(seg.length - 1, 0)];
            System.arraycopy(seg, 1, rest, 0, rest.length);
            return new Req(this, rest);
        }

        /**
         * Whether the request has this method and path; "*" matches one segment and is kept in
         * args, in order.
         */
        boolean at(String m, String pattern) {
            if (!method.equals(m)) {
                return false;
            }
            String[] p = pattern.isEmpty() ? new String[0] : pattern.split("/");
            if (p.length != seg.length) {
                return false;
            }
            List<String> captured = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) {
                    captured.add(seg[i]);
                } else if (!p[i].equals(seg[i])) {
                    return false;
                }
            }
            args = captured.toArray(new String[0]);
            return true;
        }

        String arg(int i) {
            return args[i];
        }

        String q(String name, String fallback) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        int qInt(String name, int fallback) {
            try {
                return Integer.parseInt(q(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            String t = text().trim();
            if (t.isEmpty()) {
                return null;
            }
            try {
                return new JsonParser().parse(t);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The JSON object body, or null when the body is not one. */
        JsonObject obj() {
            JsonElement e = json();
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        JsonArray arr() {
            JsonElement e = json();
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        Map<String, String> form() {
            return parseForm(text());
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** One reply. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, JsonElement body) {
            return new Resp(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Resp ok(JsonElement body) {
            return json(200, body);
        }

        static Resp text(int status, String type, String body) {
            return new Resp(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Resp header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Ends a request with the given error reply. */
    static final class ApiError extends RuntimeException {
        final Resp resp;

        ApiError(Resp resp) {
            super(null, null, false, false);
            this.resp = resp;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static String decode(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return segment;
        }
    }
}
