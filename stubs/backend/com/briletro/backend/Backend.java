package com.briletro.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (not the real backend): one HTTPS server on 127.0.0.1:443 and
 * one HTTP server on port 80, for every host in stubs/backend/hosts. Routes are matched by the
 * longest path prefix; each area of the app registers its own in {@link #start()}. State lives in
 * memory: {@link #users} and whatever the routes keep.
 */
public final class Backend {

    /** One endpoint: computes the answer from the request and the state. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    /** A request as the routes see it: path, headers, query and form fields, raw body. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            this.host = exchange.getRequestHeaders().getFirst("Host");
            this.path = exchange.getRequestURI().getRawPath();
            this.body = body;
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            parseForm(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** The path's segments after the route's prefix, e.g. "a/b/" of "/x/a/b/" under "/x/". */
        public List<String> segments(String prefix) {
            List<String> list = new ArrayList<>();
            for (String s : path.substring(Math.min(prefix.length(), path.length())).split("/")) {
                if (!s.isEmpty()) {
                    list.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            return list;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** The image as a PNG. */
        public static Response png(BufferedImage image) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Response(200, "image/png", out.toByteArray());
        }

        /** A PNG of one solid colour: the placeholder art. */
        public static Response png(int width, int height, int rgb) throws IOException {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            return png(image);
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * The text encrypted to the request's public_key header as the app decrypts it: RSA/ECB/
         * PKCS1Padding blocks in Base64 joined by "|citro|".
         */
        public static Response encrypted(Request request, String text) throws Exception {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(request.headers.get("public_key"))));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < bytes.length; i += 100) {
                cipher.init(Cipher.ENCRYPT_MODE, key);
                if (i > 0) {
                    out.append("|citro|");
                }
                out.append(Base64.getEncoder().encodeToString(cipher.doFinal(bytes, i, Math.min(100, bytes.length - i))));
            }
            return text(out.toString());
        }
    }

    /** A user of the app's servers, keyed by the account id the app sends. */
    public static final class User {
        public final String id;
        public String name = "";
        public String mobile = "";
        public long currentPoints;
        public long totalPoints;
        public final Map<String, Object> data = new ConcurrentHashMap<>();

        User(String id) {
            this.id = id;
        }

        /** Credits points to both the current and the total count. */
        public synchronized void credit(long points) {
            currentPoints += points;
            totalPoints += points;
        }
    }

    public static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static boolean started;

    private Backend() {
    }

    public static User user(String id) {
        return users.computeIfAbsent(id, User::new);
    }

    /** Registers a route for every path that starts with the prefix. */
    public static void route(String prefix, Route route) {
        routes.put(prefix, route);
    }

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        PartnerRoutes.register();
        UserRoutes.register();
        SdkRoutes.register();
        RedeemRoutes.register();
        AdsRoutes.register();
        AccountRoutes.register();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", Backend::serve);
            server.start();
        }
        started = true;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.jks"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void serve(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            Request request = new Request(exchange, body.toByteArray());
            String best = null;
            for (String prefix : routes.keySet()) {
                if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            Response response = best == null ? Response.json(404, "{}") : routes.get(best).handle(request);
            exchange.getResponseHeaders().set("Content-Type", response.type);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            exchange.getResponseBody().write(response.body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the answer was already under way
            }
        } finally {
            exchange.close();
        }
    }
}
