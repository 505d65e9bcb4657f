/*
 * Stand-in server, cloud drives area: the upload endpoints of Google Drive (drive/), Dropbox (2/files/upload,
 * on https's own port, since Dropbox's client takes a host without a port) and Evernote's note store
 * (evernote/notestore), which the share sheet's uploads reach through their client libraries (see
 * StandInServer). Each keeps what it receives under drive/, dropbox/ and evernote/ of the server's files,
 * with the names in the order they came, and takes only the tokens that its sign-in handed out: Google's
 * token service (GoogleTokenService), Dropbox's consent page (1/connect, which the JVM's hosts file sends
 * here, answering a user's approval with the redirect to the app) and Evernote's OAuth (oauth,
 * OAuth.action, and its user store edam/user for the bootstrap profile).
 */
package standin;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.userstore.BootstrapInfo;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.edam.userstore.BootstrapSettings;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TMessageType;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TTransport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudDriveEndpoints {

    private static final Pattern JSON_NAME = Pattern.compile("\"name\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern JSON_PATH = Pattern.compile("\"path\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern JSON_PARENT = Pattern.compile("\"parents\"\\s*:\\s*\\[\\s*\"([^\"]*)\"");

    /** What each service received, by service ("drive", "dropbox", "evernote"): file names in order. */
    private static final Map<String, List<String>> received = new LinkedHashMap<>();
    /** The ids of the folders created on Drive. */
    private static final List<String> driveFolders = new ArrayList<>();
    /** Drive's upload sessions: the file name that each session's bytes are stored under. */
    private static final Map<String, String> driveSessions = new LinkedHashMap<>();
    /** The tokens that each service's sign-in handed out ("drive-...", "dropbox-...", "evernote-..."): their account. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Evernote's request tokens: the verifier that the user's approval gave each, "" before it. */
    private static final Map<String, String> evernoteRequests = new ConcurrentHashMap<>();

    static void register(StandInServer server) {
        server.on("drive/", request -> drive(server, request));
        server.on("upload/drive/", request -> drive(server, request));
        server.on("2/files/upload", request -> dropboxUpload(server, request));
        server.on("evernote/notestore", request -> evernoteNoteStore(server, request));
        server.on("2/users/get_current_account", CloudDriveEndpoints::dropboxAccount);
        server.on("1/connect", CloudDriveEndpoints::dropboxConsent);
        server.on("oauth", request -> evernoteOAuth(server, request));
        server.on("OAuth.action", CloudDriveEndpoints::evernoteConsent);
        server.on("edam/user", CloudDriveEndpoints::evernoteUserStore);
    }

    /** A new token of the service for the account, as its sign-in hands it out. */
    public static String issueToken(String service, String account) {
        String token = service + "-" + UUID.randomUUID();
        tokens.put(token, account);
        return token;
    }

    /** The account of a token that the service's sign-in handed out, or null. */
    private static String account(String service, String token) {
        return token != null && token.startsWith(service + "-") ? tokens.get(token) : null;
    }

    private static String bearer(StandInServer.Request request) {
        String header = String.valueOf(request.value("Authorization"));
        return header.startsWith("Bearer ") ? header.substring(7) : null;
    }

    /** The names of the files that the service received, in order. */
    public static synchronized List<String> received(String service) {
        return new ArrayList<>(received.getOrDefault(service, Collections.emptyList()));
    }

    /** A file that the service received. */
    public static File receivedFile(String service, String name) {
        return running().file(service + "/" + name);
    }

    public static synchronized void clear() {
        received.clear();
    }

    private static StandInServer running() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void keep(StandInServer server, String service, String name, byte[] data) throws Exception {
        Files.write(server.file(service + "/" + name).toPath(), data);
        received.computeIfAbsent(service, key -> new ArrayList<>()).add(name);
    }

    /**
     * Drive v3 under the root drive/: a folder is created from its metadata (drive/drive/v3/files), a file
     * through a resumable upload (upload/drive/v3/files?uploadType=resumable, on the host's root as the client
     * builds it, then the bytes to the session's address).
     */
    private static StandInServer.Reply drive(StandInServer server, StandInServer.Request request) throws Exception {
        if (request.path.startsWith("drive/session/")) {
            String name = driveSessions.remove(request.path.substring("drive/session/".length()));
            if (name == null) {
                return new StandInServer.Reply(404, "application/json", "{}".getBytes());
            }
            keep(server, "drive", name, request.body);
            return driveFile(name, UUID.randomUUID().toString());
        }
        if (account("drive", bearer(request)) == null) {
            return new StandInServer.Reply(401, "application/json",
                    "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}".getBytes());
        }
        byte[] metadata = "gzip".equals(request.value("Content-Encoding"))
                ? new java.util.zip.GZIPInputStream(new ByteArrayInputStream(request.body)).readAllBytes() : request.body;
        String name = match(JSON_NAME, new String(metadata, "UTF-8"));
        if ("resumable".equals(request.params.get("uploadType"))) {
            if (!driveFolders.contains(match(JSON_PARENT, new String(metadata, "UTF-8")))) {
                return new StandInServer.Reply(404, "application/json",
                        "{\"error\":{\"code\":404,\"message\":\"File not found\"}}".getBytes());
            }
            String session = UUID.randomUUID().toString();
            driveSessions.put(session, name);
            return new StandInServer.Reply(200, "application/json", new byte[0])
                    .header("Location", server.url("drive/session/" + session));
        }
        String folder = UUID.randomUUID().toString();
        driveFolders.add(folder);
        return driveFile(name, folder);
    }

    private static StandInServer.Reply driveFile(String name, String id) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("id", id);
        file.put("name", name);
        return StandInServer.Reply.json(file);
    }

    /** Dropbox v2 files/upload: the path in the Dropbox-API-Arg header, the bytes as the body. */
    private static StandInServer.Reply dropboxUpload(StandInServer server, StandInServer.Request request) throws Exception {
        if (account("dropbox", bearer(request)) == null) {
            return dropboxInvalidToken();
        }
        String path = match(JSON_PATH, request.value("Dropbox-API-Arg"));
        String name = path.substring(path.lastIndexOf('/') + 1);
        keep(server, "dropbox", name, request.body);
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put(".tag", "file");
        metadata.put("name", name);
        metadata.put("id", "id:" + UUID.randomUUID());
        metadata.put("client_modified", "2024-01-01T00:00:00Z");
        metadata.put("server_modified", "2024-01-01T00:00:00Z");
        metadata.put("rev", "0123456789abcdef");
        metadata.put("size", request.body.length);
        metadata.put("path_lower", path.toLowerCase());
        metadata.put("path_display", path);
        return StandInServer.Reply.json(metadata);
    }

    /**
     * Evernote's note store over Thrift: createNote keeps the note's attachments and answers with the note
     * and a new guid.
     */
    private static StandInServer.Reply evernoteNoteStore(StandInServer server, StandInServer.Request request) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TBinaryProtocol in = new TBinaryProtocol(new StreamTransport(new ByteArrayInputStream(request.body), null));
        TBinaryProtocol reply = new TBinaryProtocol(new StreamTransport(null, out));
        TMessage message = in.readMessageBegin();
        if (!"createNote".equals(message.name)) {
            return new StandInServer.Reply(400, "text/plain", ("not stood in: " + message.name).getBytes());
        }
        Note note = null;
        String token = null;
        in.readStructBegin();
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            if (field.id == 1 && field.type == TType.STRING) {
                token = in.readString();
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                note = new Note();
                note.read(in);
            } else {
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
        in.readMessageEnd();
        if (account("evernote", token) == null) {
            return new StandInServer.Reply(401, "text/plain", "Invalid authentication token".getBytes());
        }
        if (note.getResources() != null) {
            for (Resource resource : note.getResources()) {
                keep(server, "evernote", resource.getAttributes().getFileName(), resource.getData().getBody());
            }
        }
        note.setGuid(UUID.randomUUID().toString());
        reply.writeMessageBegin(new TMessage("createNote", TMessageType.REPLY, message.seqid));
        reply.writeStructBegin(new TStruct("createNote_result"));
        reply.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
        note.write(reply);
        reply.writeFieldEnd();
        reply.writeFieldStop();
        reply.writeStructEnd();
        reply.writeMessageEnd();
        return new StandInServer.Reply(200, "application/x-thrift", out.toByteArray());
    }

    private static final AtomicInteger lastUser = new AtomicInteger(100);

    /**
     * Dropbox's consent page (www.dropbox.com/1/connect?k=app key&state=...), as a signed-in user approves it:
     * the redirect to the app's db-<app key> scheme with a new token, the user's id and the state sent.
     */
    private static StandInServer.Reply dropboxConsent(StandInServer.Request request) {
        String appKey = request.params.get("k");
        String state = request.params.get("state");
        if (appKey == null || state == null) {
            return new StandInServer.Reply(400, "text/plain", "app key and state missing".getBytes());
        }
        int uid = lastUser.incrementAndGet();
        String token = issueToken("dropbox", "Dropbox user " + uid);
        return new StandInServer.Reply(302, "text/plain", new byte[0]).header("Location", "db-" + appKey
                + "://1/connect?oauth_token=oauth2:&oauth_token_secret=" + token + "&uid=" + uid + "&state=" + encode(state));
    }

    /** Dropbox v2 users/get_current_account: the account of the token. */
    private static StandInServer.Reply dropboxAccount(StandInServer.Request request) {
        String account = account("dropbox", bearer(request));
        if (account == null) {
            return dropboxInvalidToken();
        }
        Map<String, Object> name = new LinkedHashMap<>();
        name.put("given_name", account);
        name.put("surname", "");
        name.put("familiar_name", account);
        name.put("display_name", account);
        name.put("abbreviated_name", "DU");
        Map<String, Object> full = new LinkedHashMap<>();
        full.put("account_id", String.format("dbid:%035d", Math.abs((long) account.hashCode())));
        full.put("name", name);
        full.put("email", account.replace(' ', '.').toLowerCase() + "@example.com");
        full.put("email_verified", true);
        full.put("disabled", false);
        full.put("locale", "en");
        full.put("referral_link", "https://example.com/referral");
        full.put("is_paired", false);
        full.put("account_type", Collections.singletonMap(".tag", "basic"));
        Map<String, Object> root = new LinkedHashMap<>();
        root.put(".tag", "user");
        root.put("root_namespace_id", "1");
        root.put("home_namespace_id", "1");
        full.put("root_info", root);
        return StandInServer.Reply.json(full);
    }

    private static StandInServer.Reply dropboxInvalidToken() {
        return new StandInServer.Reply(401, "application/json",
                "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}".getBytes());
    }

    /**
     * Evernote's OAuth 1 endpoint: without a verifier a request token (whose approval OAuth.action gives), with
     * the verifier of an approved request token the access token, the user and the note store's address.
     */
    private static StandInServer.Reply evernoteOAuth(StandInServer server, StandInServer.Request request) {
        Map<String, String> oauth = new LinkedHashMap<>();
        Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(request.value("Authorization")));
        while (pair.find()) {
            oauth.put(pair.group(1), java.net.URLDecoder.decode(pair.group(2), java.nio.charset.StandardCharsets.UTF_8));
        }
        String verifier = oauth.get("oauth_verifier");
        if (verifier == null) {
            String requestToken = "request-" + UUID.randomUUID();
            evernoteRequests.put(requestToken, "");
            return form("oauth_token=" + requestToken + "&oauth_token_secret=&oauth_callback_confirmed=true");
        }
        String requestToken = String.valueOf(oauth.get("oauth_token"));
        if (verifier.isEmpty() || !verifier.equals(evernoteRequests.remove(requestToken))) {
            return new StandInServer.Reply(401, "text/plain", "Invalid verifier".getBytes());
        }
        int userId = lastUser.incrementAndGet();
        return form("oauth_token=" + encode(issueToken("evernote", "Evernote user " + userId)) + "&oauth_token_secret="
                + "&edam_shard=s1&edam_userId=" + userId
                + "&edam_expires=" + (System.currentTimeMillis() + 365L * 24 * 3600 * 1000)
                + "&edam_noteStoreUrl=" + encode(server.url("evernote/notestore"))
                + "&edam_webApiUrlPrefix=" + encode(server.url("evernote/")));
    }

    /** Evernote's authorization page (OAuth.action?oauth_token=...), as a signed-in user approves it. */
    private static StandInServer.Reply evernoteConsent(StandInServer.Request request) {
        String requestToken = String.valueOf(request.params.get("oauth_token"));
        if (!evernoteRequests.containsKey(requestToken)) {
            return new StandInServer.Reply(400, "text/plain", "Unknown request token".getBytes());
        }
        String verifier = UUID.randomUUID().toString();
        evernoteRequests.put(requestToken, verifier);
        return new StandInServer.Reply(302, "text/plain", new byte[0]).header("Location",
                "en-oauth://callback?oauth_token=" + encode(requestToken) + "&oauth_verifier=" + verifier);
    }

    /** Evernote's user store over Thrift: checkVersion accepts this SDK's version, getBootstrapInfo names one service. */
    private static StandInServer.Reply evernoteUserStore(StandInServer.Request request) throws Exception {
        TBinaryProtocol in = new TBinaryProtocol(new StreamTransport(new ByteArrayInputStream(request.body), null));
        TMessage message = in.readMessageBegin();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TBinaryProtocol reply = new TBinaryProtocol(new StreamTransport(null, out));
        reply.writeMessageBegin(new TMessage(message.name, TMessageType.REPLY, message.seqid));
        reply.writeStructBegin(new TStruct(message.name + "_result"));
        if ("checkVersion".equals(message.name)) {
            reply.writeFieldBegin(new TField("success", TType.BOOL, (short) 0));
            reply.writeBool(true);
        } else if ("getBootstrapInfo".equals(message.name)) {
            BootstrapSettings settings = new BootstrapSettings();
            settings.setServiceHost("www.evernote.com");
            settings.setMarketingUrl("https://evernote.com");
            settings.setSupportUrl("https://help.evernote.com");
            settings.setAccountEmailDomain("m.evernote.com");
            BootstrapProfile profile = new BootstrapProfile();
            profile.setName("Evernote");
            profile.setSettings(settings);
            BootstrapInfo info = new BootstrapInfo();
            info.setProfiles(Collections.singletonList(profile));
            reply.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
            info.write(reply);
        } else {
            return new StandInServer.Reply(400, "text/plain", ("not stood in: " + message.name).getBytes());
        }
        reply.writeFieldEnd();
        reply.writeFieldStop();
        reply.writeStructEnd();
        reply.writeMessageEnd();
        return new StandInServer.Reply(200, "application/x-thrift", out.toByteArray());
    }

    private static StandInServer.Reply form(String body) {
        return new StandInServer.Reply(200, "application/x-www-form-urlencoded", body.getBytes());
    }

    private static String encode(String text) {
        return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8);
    }

    private static String match(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(String.valueOf(text));
        return matcher.find() ? matcher.group(1) : "";
    }

    /** A Thrift transport over a request body or a reply's bytes. */
    private static final class StreamTransport extends TTransport {
        private final ByteArrayInputStream in;
        private final ByteArrayOutputStream out;

        StreamTransport(ByteArrayInputStream in, ByteArrayOutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws com.evernote.thrift.transport.TTransportException {
            int count = in.read(buffer, offset, length);
            if (count < 0) {
                throw new com.evernote.thrift.transport.TTransportException("end of the request");
            }
            return count;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) {
            out.write(buffer, offset, length);
        }
    }
}
