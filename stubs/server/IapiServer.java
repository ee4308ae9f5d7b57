// Stand-in for the app's web server (iapi.php and /center/index.php under every host name the app uses).
// One small program on the JDK's HTTP server: http on port 80, https on 443, bound to the address that the
// hosts file (-Djdk.net.hosts.file) gives api.example. Its data lives in memory (Store); each mod/code is a
// handler that the *Api classes register. Uploaded files are served back under /upload/.
package server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class IapiServer {

    /** A call's handler: answers the request with a reply (Reply.ok / Reply.fail). */
    public interface Api {
        Map<String, Object> answer(Req req);
    }

    private static final Map<String, Api> apis = new HashMap<>();
    private static final AtomicInteger busy = new AtomicInteger();
    private static boolean started;

    /** Registers the handler of mod/code (for /center/index.php: m/a). */
    public static void on(String mod, String code, Api api) {
        apis.put(mod + "/" + code, api);
    }

    public static synchronized void start() throws Exception {
        if (started || System.getProperty("iapi.started") != null) {
            return;
        }
        AccountApi.register();
        UserApi.register();
        EventApi.register();
        DarenaApi.register();
        HomeApi.register();
        MessageApi.register();
        ReleaseApi.register();
        SetApi.register();
        InetAddress ip = InetAddress.getByName("api.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
        http.createContext("/", IapiServer::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, IapiServer::daemon));
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", IapiServer::handle);
        https.setExecutor(Executors.newFixedThreadPool(4, IapiServer::daemon));
        https.start();
        started = true;
        System.setProperty("iapi.started", ip.getHostAddress());
        System.out.println("iapi stand-in server on " + ip.getHostAddress() + ":80 and :443");
    }

    /** The server's threads do not keep the JVM alive. */
    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "iapi");
        t.setDaemon(true);
        return t;
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** How many requests are being answered now. */
    public static int busy() {
        return busy.get();
    }

    private static void handle(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                byte[] file = Store.files.get(path.substring("/upload/".length()));
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, "image/jpeg");
                return;
            }
            Req req = Req.parse(ex, readAll(ex.getRequestBody()));
            String sid = req.cookie("sid");
            if (sid == null) {
                sid = UUID.randomUUID().toString();
                ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Domain=.example; Path=/");
            }
            req.sid = sid;
            req.uid = Store.sessions.get(sid);
            String key = path.endsWith("/center/index.php") ? req.get("m") + "/" + req.get("a")
                    : req.get("mod") + "/" + req.get("code");
            Api api = apis.get(key);
            Map<String, Object> reply = api == null ? Reply.fail("404", "未知接口 " + key) : api.answer(req);
            System.out.println("iapi " + key + " " + req.params + " -> " + reply.get("ret"));
            send(ex, 200, Json.write(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            busy.decrementAndGet();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** The address files and pictures are served from, e.g. http://api.example/upload/3.jpg */
    public static String fileUrl(String name) {
        return "http://api.example/upload/" + name;
    }
}
