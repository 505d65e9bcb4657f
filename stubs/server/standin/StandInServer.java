/*
 * Stand-in for the app's own server (its scanner API, the website's config file and the files they hand
 * out), which can't be had here. It runs in-process on 127.0.0.1:7443 over https, keeps its state in memory
 * and its files under a temp dir, and answers in the app's envelope BaseEntity {status, msg, payload}.
 *
 * The app reaches it through settings, as a test phone would: the app's debug server switch (DebugActivity,
 * ServerTypeHolder type 1, stored as server_type_key in the app_debug_config preferences) picks ApiUrls' test
 * host test.docs-app.example:7443; the JVM's jdk.net.hosts.file (target/standin-hosts, written by pom.xml and given in surefire's
 * argLine) maps that name to 127.0.0.1; the certificate made here at start is trusted by the JVM's default
 * TLS context, as a test CA on a phone (the app's own OkHttp client trusts any).
 *
 * Each area of the app adds its endpoints in a class of its own, listed in registerAreas. What a purchase or
 * an operator would change (a user's VIP, a new release) is set by a test's own call on those classes, never
 * over HTTP.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.MultipartReader;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

public final class StandInServer {

    public static final String HOST = "test.docs-app.example";
    public static final int PORT = 7443;

    /** The key under which the running server is known to every Robolectric sandbox of this JVM. */
    private static final String RUNNING_KEY = "standin.server";
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static StandInServer running;
    /** What this sandbox's server put under RUNNING_KEY; another sandbox may have replaced it since. */
    private static Closeable runningCloser;

    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final File dataDir;
    private final HttpsServer server;
    /** The same server on https's own port, for clients whose host setting takes no port (Dropbox's). */
    private final HttpsServer defaultPortServer;

    private static void registerAreas(StandInServer server) {
        ConfigEndpoints.register(server);
        UserEndpoints.register(server);
        CloudEndpoints.register(server);
        QrLoginEndpoints.register(server);
        PageToolEndpoints.register(server);
        OcrEndpoints.register(server);
        PayEndpoints.register(server);
        CloudDriveEndpoints.register(server);
        ShareLinkEndpoints.register(server);
        ZenroFenEndpoints.register(server);
        ImageEndpoints.register(server);
        AudioEndpoints.register(server);
    }

    /**
     * Starts the server once per JVM and returns it. A server that another Robolectric sandbox started is
     * stopped first, since its state lives in that sandbox's classes; so is this sandbox's
     * own earlier server when another sandbox has replaced it in between.
     */
    public static synchronized StandInServer start() throws Exception {
        // The debug page's server switch (ServerTypeHolder.setServerType), as a tester sets it on a phone: the
        // test host. Set on the holder itself, since a test may start the server before the application runs.
        debug.ServerTypeHolder.serverType = 1;
        app.network.RetrofitClient.resetRetrofits();
        // Each test stands for a new start of the app: no screen of an earlier test is on the app's page stack
        // (Robolectric destroys no activity when a test ends).
        analytics.manager.ActivityStack.getInstance().finishAll();
        // Nor is a tap of an earlier test the last one that the app's double-tap guard remembers.
        app.file.ClickUtils.lastClickTime = 0;
        // Nor are the databases that an earlier test opened in its own data folder (the app opens each once).
        forget(com.ellevik.scannerhd.scanner.data.project.database.ProjectDatabase.class, "instance");
        forget(com.ellevik.scannerhd.audio.db.AudioDatabase.class, "INSTANCE");
        // Nor the VIP state that an earlier test's app held in memory (a new process asks the server).
        forget(com.ellevik.scannerhd.scanner.vp.setting.VipManager.class, "cachedVipInfo");
        forget(com.ellevik.scannerhd.core.vp.velrerix.VelreRixPresenter.class, "vipInfo");
        // Nor had it asked for the activities yet (a new process asks the server once).
        activity.ActivityInfoManager.setHasNetData(false);
        Object other = System.getProperties().get(RUNNING_KEY);
        if (running != null && other == runningCloser) {
            return running;
        }
        if (other instanceof Closeable) {
            ((Closeable) other).close();
        }
        running = new StandInServer();
        registerAreas(running);
        StandInServer started = running;
        runningCloser = () -> {
            started.server.stop(0);
            started.defaultPortServer.stop(0);
        };
        System.getProperties().put(RUNNING_KEY, runningCloser);
        return running;
    }

    private static void forget(Class<?> type, String singleton) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    private StandInServer() throws Exception {
        dataDir = Files.createTempDirectory("standin-server").toFile();
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST)
                .addSubjectAlternativeName("www.dropbox.com").addSubjectAlternativeName("www.evernote.com").build();
        SSLContext serverTls = SSLContext.getInstance("TLS", "SunJSSE");
        serverTls.init(new KeyManager[]{new HandshakeCertificates.Builder().heldCertificate(certificate).build().keyManager()}, null, null);
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, new TrustManager[]{new HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate()).build().trustManager()}, null);
        SSLContext.setDefault(trusting);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        // Clients that build their own TLS context from the JVM's default trust (OkHttp's default clients)
        // read it from the trust store named here.
        java.security.KeyStore trustStore = java.security.KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("standin", certificate.certificate());
        File trustFile = File.createTempFile("standin-trust", ".p12");
        try (OutputStream out = new java.io.FileOutputStream(trustFile)) {
            trustStore.store(out, "standin".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        server = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName(HOST), PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "standin-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
        defaultPortServer = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName(HOST), 443), 0);
        defaultPortServer.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        defaultPortServer.setExecutor(server.getExecutor());
        defaultPortServer.createContext("/", this::handle);
        defaultPortServer.start();
        on("files/", request -> Reply.file(new File(dataDir, request.path),
                request.path.endsWith(".png") ? "image/png" : "application/octet-stream"));
    }

    /** Adds an endpoint; a path ending in "/" answers every path below it. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The address under which the app reaches the path, e.g. for a file that an answer names. */
    public String url(String path) {
        return "https://" + HOST + ":" + PORT + "/" + path;
    }

    /** Where a file that an answer names is kept: url("files/" + name) serves it. */
    public File file(String name) {
        File file = new File(dataDir, "files/" + name);
        file.getParentFile().mkdirs();
        return file;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Endpoint endpoint = endpoints.get(request.path);
            for (int slash = request.path.lastIndexOf('/'); endpoint == null && slash >= 0; slash = request.path.lastIndexOf('/', slash - 1)) {
                endpoint = endpoints.get(request.path.substring(0, slash + 1));
            }
            reply = endpoint == null ? Reply.notFound() : endpoint.answer(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public interface Endpoint {
        Reply answer(Request request) throws Exception;
    }

    /** A request with its query, form fields and multipart text parts in one map, and its file parts. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        /** The request's body as sent, for the areas whose clients send JSON, bytes or Thrift. */
        public final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            path = exchange.getRequestURI().getPath().substring(1);
            readForm(exchange.getRequestURI().getRawQuery());
            body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                readForm(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/")) {
                readParts(new Buffer().write(body), type.substring(type.indexOf("boundary=") + 9));
            }
        }

        private void readForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void readParts(Buffer body, String boundary) throws IOException {
            try (MultipartReader reader = new MultipartReader(body, boundary)) {
                for (MultipartReader.Part part = reader.nextPart(); part != null; part = reader.nextPart()) {
                    Matcher matcher = PART_NAME.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                    if (!matcher.find()) {
                        continue;
                    }
                    byte[] data = part.body().readByteArray();
                    if (matcher.group(3) != null) {
                        files.put(matcher.group(1), data);
                        fileNames.put(matcher.group(1), matcher.group(3));
                    } else {
                        params.put(matcher.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
        }

        /** A field of the request, or else the header of that name (the app sends uuid, token... in both). */
        public String value(String name) {
            String value = params.get(name);
            if (value == null) {
                List<String> header = exchange.getRequestHeaders().get(name);
                value = header == null ? null : header.get(0);
            }
            return value;
        }
    }

    public static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        /** Adds a response header. */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /** The app's envelope with status 0. */
        public static Reply ok(Object payload) {
            return envelope(0, "success", payload);
        }

        /** The app's envelope with an error status (1: the app shows msg) and no payload. */
        public static Reply fail(int status, String msg) {
            return envelope(status, msg, null);
        }

        static Reply envelope(int status, String msg, Object payload) {
            Map<String, Object> entity = new LinkedHashMap<>();
            entity.put("status", status);
            entity.put("msg", msg);
            entity.put("payload", payload);
            return json(entity);
        }

        public static Reply json(Object body) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply file(File file, String contentType) throws IOException {
            return file.isFile() ? new Reply(200, contentType, Files.readAllBytes(file.toPath())) : notFound();
        }

        static Reply notFound() {
            return new Reply(404, "text/plain", new byte[0]);
        }
    }
}
