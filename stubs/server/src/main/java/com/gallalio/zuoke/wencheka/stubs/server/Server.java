// Stand-in of the app's server (stubs/server): not the real one, a small in-memory replacement for tests and local runs.
package com.gallalio.zuoke.wencheka.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in of the app's server: HTTPS (API, uploads, files) and HTTP (agreement pages, share links, files) on one
 * in-memory {@link Api}, plus an MQTT broker (moquette) that carries new messages to devices.
 * Ports: system properties server.https.port (443), server.http.port (80), server.mqtt.port (1883).
 */
public final class Server {
    static final String HOST = "www.service-main.example";
    static final Object LOCK = new Object();
    static int httpsPort = 443, httpPort = 80, mqttPort = 1883;
    private static HttpsServer https;
    private static HttpServer http;
    private static io.moquette.broker.Server broker;
    private static ExecutorService pool;
    private static Api api;
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();

    private Server() {
    }

    /** Starts the HTTPS, HTTP and MQTT servers once; later calls do nothing. */
    public static synchronized void start() {
        if (https != null) return;
        System.setProperty("java.awt.headless", "true");
        httpsPort = Integer.getInteger("server.https.port", 443);
        httpPort = Integer.getInteger("server.http.port", 80);
        mqttPort = Integer.getInteger("server.mqtt.port", 1883);
        synchronized (LOCK) {
            if (api == null) api = new Api();
        }
        try {
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "server");
                t.setDaemon(true);
                return t;
            });
            https = HttpsServer.create(new InetSocketAddress(httpsPort), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()) {
                @Override
                public void configure(HttpsParameters p) {
                    SSLParameters sp = getSSLContext().getDefaultSSLParameters();
                    sp.setWantClientAuth(true);
                    p.setSSLParameters(sp);
                }
            });
            http = HttpServer.create(new InetSocketAddress(httpPort), 64);
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.createContext("/", Server::handle);
                s.setExecutor(pool);
                s.start();
            }
            Properties p = new Properties();
            p.setProperty("host", "0.0.0.0");
            p.setProperty("port", String.valueOf(mqttPort));
            p.setProperty("websocket_port", "disabled");
            p.setProperty("allow_anonymous", "true");
            p.setProperty("persistence_enabled", "false");
            broker = new io.moquette.broker.Server();
            broker.startServer(p);
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("server start failed", e);
        }
        log("https :" + httpsPort + ", http :" + httpPort + ", mqtt :" + mqttPort);
    }

    public static synchronized void stop() {
        if (broker != null) broker.stopServer();
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        broker = null;
        https = null;
        http = null;
        pool = null;
    }

    /** Back to the seed: every account, post, session, code, file and message made since is gone. */
    public static void reset() {
        synchronized (LOCK) {
            api = new Api();
        }
    }

    /** The SMS code last sent to this phone and still valid, or null (the SMS gateway's stand-in). */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            if (api == null) api = new Api();
            return api.smsCode(phone);
        }
    }

    static void log(String s) {
        System.out.println("[server] " + s);
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Server.class.getResourceAsStream("/server.p12")) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        TrustManager anyClient = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {
            }

            public void checkServerTrusted(X509Certificate[] c, String a) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), new TrustManager[]{anyClient}, null);
        return ctx;
    }

    /** Publishes a push message (QoS 1) to an MQTT topic. */
    static void publish(String topic, String payload) {
        io.moquette.broker.Server b = broker;
        if (b == null) return;
        b.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build(), "wencheka-server");
        log("push " + topic + " " + payload);
    }

    /** One request: its form or multipart fields, cookies and host; what it answers with. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        final List<String> setCookies = new ArrayList<>();
        String host = HOST;
        Integer uid;

        String raw(String k) {
            return params.get(k);
        }

        String p(String k) {
            String v = params.get(k);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        Integer i(String k) {
            String v = p(k);
            try {
                return v == null ? null : Integer.valueOf(v);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        String fileUrl(String path) {
            return "http://" + host + (httpPort == 80 ? "" : ":" + httpPort) + "/" + path;
        }

        String httpsUrl(String path) {
            return "https://" + host + (httpsPort == 443 ? "" : ":" + httpsPort) + "/" + path;
        }

        void setCookie(String name, String value, long days) {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            setCookies.add(name + "=" + value + "; Path=/; Expires=" + f.format(new Date(days == 0 ? 0 : System.currentTimeMillis() + days * 86400000L)));
        }
    }

    record Part(String name, String filename, byte[] data) {
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            Req r = new Req();
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            if (hostHeader != null && !hostHeader.isEmpty()) r.host = hostHeader.replaceAll(":\\d+$", "");
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
            form(ex.getRequestURI().getRawQuery(), r);
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (ctype != null && ctype.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                multipart(body, ctype, r);
            } else {
                form(new String(body, StandardCharsets.UTF_8), r);
            }
            Object out;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("files/") || path.startsWith("static/") && !path.startsWith("static/agreement/")) {
                Object[] f;
                synchronized (LOCK) {
                    f = path.startsWith("files/") ? api.file(path) : api.staticFile(path);
                }
                out = f == null ? null : f[1];
                if (f != null) type = (String) f[0];
            } else if (path.startsWith("static/agreement/") || path.startsWith("share/")) {
                synchronized (LOCK) {
                    out = api.page(path, r);
                }
                type = "text/html; charset=utf-8";
            } else {
                synchronized (LOCK) {
                    out = api.call(path, r);
                }
            }
            for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            if (out == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such page: /" + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, out instanceof byte[] b ? b : (out instanceof String s ? s : Json.write(out)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error " + ex.getRequestURI() + ": " + e);
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            if (!k.isEmpty()) r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String ctype, Req r) {
        String boundary = ctype.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String name = head.replaceAll("(?is).*?\\bname=\"([^\"]*)\".*", "$1");
            String filename = head.matches("(?is).*\\bfilename=\".*") ? head.replaceAll("(?is).*\\bfilename=\"([^\"]*)\".*", "$1") : null;
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            if (filename == null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
            else r.files.add(new Part(name, filename, data));
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A square PNG of one colour with a white disc: the brand logos and emotion pictures. */
    static byte[] png(int size, String color) {
        return IMAGES.computeIfAbsent(size + color, k -> {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(color));
            g.fillRect(0, 0, size, size);
            g.setColor(Color.WHITE);
            g.fillOval(size / 4, size / 4, size / 2, size / 2);
            g.dispose();
            return encode(img);
        });
    }

    /** Width and height of an image, or null when the bytes are no image. */
    static int[] size(byte[] data) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            return img == null ? null : new int[]{img.getWidth(), img.getHeight()};
        } catch (Exception e) {
            return null;
        }
    }

    /** The image scaled so that its longer side is at most max pixels, as PNG. */
    static byte[] scale(byte[] data, int max) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img == null || Math.max(img.getWidth(), img.getHeight()) <= max) return data;
            double f = (double) max / Math.max(img.getWidth(), img.getHeight());
            int w = Math.max(1, (int) (img.getWidth() * f)), h = Math.max(1, (int) (img.getHeight() * f));
            BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            return encode(out);
        } catch (Exception e) {
            return data;
        }
    }

    private static byte[] encode(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The installable package of a version: a zip whose one entry names that version. */
    static byte[] apk(String version) {
        return IMAGES.computeIfAbsent("apk" + version, k -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("assets/version.txt"));
                z.write(("wencheka " + version + "\n").getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }
}
