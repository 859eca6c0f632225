// Stand-in for the app's cloud server (not the real server): HTTP and HTTPS listeners on loopback with in-memory
// State, speaking the app's protocol. Request bodies are AESEncryptor.encrypt(json); http replies are
// AESEncryptor.encryptLocal(json), which the app's decryptLocal turns back; https replies are plain JSON; the FAQ
// pages (*.html) are plain both ways. Each area adds its paths in its own *Endpoints class.
// Own process: mvn -B -q compile exec:java -Dexec.mainClass=standin.StandInServer [-Dlavo.httpPort=N -Dlavo.httpsPort=N]
package standin;

import com.dorvilin.lavo.util.AESEncryptor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** Takes the request JSON (decrypted body plus query parameters) and returns the reply: a bean, Map, List or
     *  JsonElement is sent as JSON, a String as it is, a byte[] raw (never encrypted). */
    public interface Handler {
        Object handle(JsonObject req) throws Exception;
    }

    public static final String NO_AUTH = "没有权限，重新登录尝试";
    public static final Gson GSON = new Gson();

    private final Map<String, Handler> handlers = new HashMap<>();
    private final State state;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private volatile boolean down;

    public StandInServer(State state) {
        this.state = state;
    }

    public static StandInServer start(int httpPort, int httpsPort) throws Exception {
        StandInServer s = new StandInServer(new State());
        AccountEndpoints.register(s, s.state);
        GatewayEndpoints.register(s, s.state);
        SubDeviceEndpoints.register(s, s.state);
        LockEndpoints.register(s, s.state);
        SceneEndpoints.register(s, s.state);
        UserEndpoints.register(s, s.state);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        s.http.createContext("/", ex -> s.serve(ex, false));
        s.http.setExecutor(s.executor);
        s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.https.createContext("/", ex -> s.serve(ex, true));
        s.https.setExecutor(s.executor);
        s.http.start();
        s.https.start();
        System.out.println("StandInServer http " + s.getHttpPort() + " https " + s.getHttpsPort());
        return s;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("lavo.httpPort", 18080),
                args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("lavo.httpsPort", 18443));
    }

    /** The key pair whose certificate the app ships as res/raw/server.cer. */
    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The server's side of AESEncryptor.encrypt: Base64(16-byte IV + AES/CBC), the same key; other text is returned as is. */
    static String decryptRequest(String text) {
        try {
            byte[] in = Base64.getDecoder().decode(text.trim());
            if (in.length < 32 || in.length % 16 != 0) {
                return text;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("LavoServerKey01!".getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }

    public void register(String path, Handler h) {
        handlers.put(path, h);
    }

    /** The handler registered for this path, or null. */
    public Handler handler(String path) {
        return handlers.get(path);
    }

    /** While down, every request is dropped without a reply (the app sees "Network Anomaly"). */
    public void setDown(boolean down) {
        this.down = down;
    }

    public State getState() {
        return state;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getHttpsPort() {
        return https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    /** {"state":state,"reason":reason}, the app's Result. */
    public static Map<String, Object> result(String state, String reason) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", state);
        m.put("reason", reason);
        return m;
    }

    public static Map<String, Object> ok(String reason) {
        return result("success", reason);
    }

    public static Map<String, Object> fail(String reason) {
        return result("fail", reason);
    }

    /** The user whose "phone" and "password" (md5) the request carries, or null: then reply fail(NO_AUTH). */
    public State.User auth(JsonObject req) {
        return state.user(str(req, "phone"), str(req, "password"));
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private void serve(HttpExchange ex, boolean secure) throws IOException {
        if (down) {
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath();
        boolean plain = secure || path.endsWith(".html");
        byte[] out;
        int code = 200;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
            String body = buf.toString("UTF-8");
            if (!path.endsWith(".html")) {
                body = decryptRequest(body);
            }
            JsonObject req = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e.isJsonObject()) {
                    req = e.getAsJsonObject();
                }
            } catch (RuntimeException notJson) {
                // an empty or non-JSON body: only the query parameters
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String kv : query.split("&")) {
                    String[] p = kv.split("=", 2);
                    req.addProperty(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
            }
            Handler h = handlers.get(path);
            Object reply;
            if (h == null) {
                code = 404;
                reply = "no such path: " + path;
                plain = true;
            } else {
                synchronized (state) {
                    reply = h.handle(req);
                }
            }
            System.out.println("StandInServer " + path + " " + req + " -> "
                    + (reply instanceof byte[] ? ((byte[]) reply).length + " bytes" : reply));
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
            } else {
                String text = reply instanceof String ? (String) reply : GSON.toJson(reply);
                out = (plain ? text : AESEncryptor.encryptLocal(text)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
