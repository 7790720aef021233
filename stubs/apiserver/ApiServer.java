package apiserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import apiserver.Api.Fail;
import apiserver.Api.Handler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app's backend (no such server can be had): the endpoints the app calls
 * (Api.routes(), by path, whatever the host) over one in-memory Store, answered in the app's
 * envelope {"code":100,"data":{...},"msg":""}, plus the Store's files under /files/. Reached by
 * JVM settings only (see routeJvm): plain http through this server as the http proxy, https
 * through a CONNECT tunnel to its TLS side, which has a throw-away keytool certificate.
 */
public class ApiServer {
    private static File keyStore; // one throw-away key pair per JVM

    public final Store store = new Store();
    /** Every request seen, as "path {params}", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The paths of the API requests that came over plain http, in order. */
    public final List<String> plainRequests = new CopyOnWriteArrayList<>();
    private final Map<String, Handler> routes = Api.routes();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-server"); t.setDaemon(true); return t; });
    private final SSLContext tls;
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private SSLSocketFactory oldFactory;
    private HostnameVerifier oldVerifier;

    /** Starts a server with a fresh store: http on httpPort (0 = any free port), https and its tunnel on free ports. */
    public static ApiServer start(int httpPort) throws Exception {
        return new ApiServer(httpPort);
    }

    private ApiServer(int httpPort) throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        tls = selfSignedContext();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
            s.start();
        }
        tunnel = connectTunnel(https.getAddress().getPort());
    }

    public int httpPort() { return http.getAddress().getPort(); }

    /** The https proxy port: a CONNECT tunnel to the TLS side. */
    public int tunnelPort() { return tunnel.getLocalPort(); }

    /**
     * Points this JVM's http and https traffic here and trusts the certificate (HttpsURLConnection
     * defaults). Under Robolectric call it per test, after the sandbox is set up (in @Before).
     */
    public void routeJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(httpPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnelPort()));
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true); // the certificate names no host
    }

    /** Stops the servers and undoes routeJvm. */
    public void stop() throws IOException {
        if (oldFactory != null) {
            for (String p : new String[] {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) System.clearProperty(p);
            HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        }
        http.stop(0);
        https.stop(0);
        tunnel.close();
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(); // also for absolute-form "POST http://host/path"
            if (path.startsWith("/files/")) {
                byte[] file;
                synchronized (store) { file = store.file(path.substring(7)); }
                requests.add(path);
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file, contentType(path));
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> fileNames = new HashMap<>();
            parse(ex, params, files, fileNames);
            requests.add(path + " " + params + (files.isEmpty() ? "" : " files" + files.keySet()));
            if (!(ex instanceof HttpsExchange)) plainRequests.add(path);
            Handler h = routes.get(path);
            if (h == null) {
                send(ex, 404, ("no endpoint " + path).getBytes(UTF_8), "text/plain");
                return;
            }
            Map<String, Object> reply;
            synchronized (store) {
                String override = store.overrides.remove(path);
                if (override != null) {
                    send(ex, 200, override.getBytes(UTF_8), "application/json; charset=utf-8");
                    return;
                }
                try {
                    Object data = h.handle(new Api.Req(store, params, files, fileNames));
                    reply = Api.m("code", 100, "data", data == null ? Api.m() : data, "msg", "");
                } catch (Fail f) {
                    reply = Api.m("code", f.code, "msg", f.getMessage());
                }
            }
            send(ex, 200, Store.GSON.toJson(reply).getBytes(UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static String contentType(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        return Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "gif", "image/gif", "ttf", "font/ttf", "wav", "audio/wav",
                "mp3", "audio/mpeg", "mp4", "video/mp4", "apk", "application/vnd.android.package-archive").getOrDefault(ext, "application/octet-stream");
    }

    /** Query string and body: x-www-form-urlencoded (Volley ends it with '&') or multipart/form-data (text parts and files). */
    static void parse(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files, Map<String, String> fileNames) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), params);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/") || !boundary.find()) {
            form(new String(body, UTF_8), params);
            return;
        }
        byte[] delim = ("\r\n--" + boundary.group(1)).getBytes(ISO_8859_1);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        for (int at = indexOf(all, delim, 0); at >= 0; ) {
            int start = at + delim.length + 2, next = indexOf(all, delim, start);
            if (next < 0) break; // the closing "--" delimiter
            int headEnd = indexOf(all, "\r\n\r\n".getBytes(ISO_8859_1), start);
            String head = new String(all, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(all, headEnd + 4, next);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (fileName == null) {
                params.put(name, new String(content, UTF_8));
            } else {
                files.put(name, content);
                fileNames.put(name, fileName);
            }
            at = next;
        }
    }

    private static void form(String s, Map<String, String> params) {
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) params.put(URLDecoder.decode(p[0], UTF_8), URLDecoder.decode(p[1], UTF_8));
        }
    }

    private static String attr(String head, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** keytool of the running JDK makes the key pair once; one SSLContext serves the server and the client. */
    private static synchronized SSLContext selfSignedContext() throws Exception {
        char[] pw = "changeit".toCharArray();
        if (keyStore == null) {
            File f = File.createTempFile("api-server-tls", ".p12");
            f.delete();
            f.deleteOnExit();
            Process kt = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", f.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(pw), "-alias", "local", "-keyalg", "EC", "-dname", "CN=local test server", "-validity", "2").inheritIO().start();
            if (kt.waitFor() != 0) throw new IOException("keytool failed");
            keyStore = f;
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    /** Minimal https proxy: answers "CONNECT host:port" with 200 and pipes the bytes to the TLS side. */
    private ServerSocket connectTunnel(int targetPort) throws IOException {
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            try {
                while (true) {
                    Socket client = ss.accept(); // throws once ss is closed: ends the loop
                    pool.execute(() -> pipe(client, targetPort));
                }
            } catch (IOException ignored) {
            }
        });
        return ss;
    }

    private void pipe(Socket client, int targetPort) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), targetPort)) {
            InputStream in = client.getInputStream();
            for (int m = 0; m < 4; ) { // skip the CONNECT request head, up to \r\n\r\n
                int b = in.read();
                if (b < 0) return;
                m = b == "\r\n\r\n".charAt(m) ? m + 1 : b == '\r' ? 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
            pool.execute(() -> {
                try { server.getInputStream().transferTo(client.getOutputStream()); } catch (IOException ignored) { }
                try { client.close(); } catch (IOException ignored) { }
            });
            in.transferTo(server.getOutputStream());
        } catch (IOException ignored) {
        }
    }
}
