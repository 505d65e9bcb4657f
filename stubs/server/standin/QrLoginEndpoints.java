/*
 * Stand-in server, web sign-in by QR code: the website shows a code for a sign-in session (newSession, as
 * the web page asks for one), the app scans it, then confirms it with its signed-in account or cancels it.
 * The server's clock (ng_api/timestamp) dates the app's requests; a session lasts five minutes.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class QrLoginEndpoints {

    private static final long SESSION_SECONDS = 5 * 60;

    public enum State { SHOWN, SCANNED, CONFIRMED, CANCELLED }

    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private static final class Session {
        final long createdAt = now();
        volatile State state = State.SHOWN;
        volatile String usercode;
    }

    static void register(StandInServer server) {
        server.on("scanner_api/ng_api/timestamp", request -> {
            Map<String, Object> time = new LinkedHashMap<>();
            time.put("timestamp", now());
            return StandInServer.Reply.ok(time);
        });
        server.on("scanner_api/user/scanCode", request -> advance(request, State.SCANNED));
        server.on("scanner_api/user/uploadAesData", request -> advance(request, State.CONFIRMED));
        server.on("scanner_api/user/cancelScanLogin", request -> {
            Session session = sessions.get(String.valueOf(request.value("id")));
            if (session == null) {
                return StandInServer.Reply.fail(1, "The code has expired");
            }
            if (session.state != State.CONFIRMED) {
                session.state = State.CANCELLED;
            }
            return StandInServer.Reply.ok(null);
        });
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Scanning and confirming need the app's signed-in account, a live session and the server's time. */
    private static StandInServer.Reply advance(StandInServer.Request request, State next) {
        UserEndpoints.Account account = UserEndpoints.signedIn(request);
        if (account == null) {
            return UserEndpoints.expired();
        }
        Session session = sessions.get(String.valueOf(request.value("id")));
        long timestamp;
        try {
            timestamp = Long.parseLong(request.value("timestamp"));
        } catch (RuntimeException e) {
            return StandInServer.Reply.fail(1, "Invalid request");
        }
        if (session == null || session.state == State.CANCELLED || now() - session.createdAt > SESSION_SECONDS
                || Math.abs(now() - timestamp) > SESSION_SECONDS) {
            return StandInServer.Reply.fail(1, "The code has expired");
        }
        if (session.usercode != null && !session.usercode.equals(account.usercode)) {
            return StandInServer.Reply.fail(1, "The code was scanned by another account");
        }
        session.usercode = account.usercode;
        session.state = next;
        return StandInServer.Reply.ok(null);
    }

    /** What the web page shows: a new session's code, Base64 of {"type":"login","id":...,"time":...}. */
    public static String newSession() {
        String id = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        sessions.put(id, session);
        String json = "{\"type\":\"login\",\"id\":\"" + id + "\",\"time\":\"" + session.createdAt + "\"}";
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** The session's id inside a code that newSession made. */
    public static String sessionId(String code) {
        String json = new String(Base64.getDecoder().decode(code), StandardCharsets.UTF_8);
        return json.replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
    }

    public static State state(String id) {
        Session session = sessions.get(id);
        return session == null ? null : session.state;
    }

    /** The usercode of the account that signed the web page in, null until one has. */
    public static String signedInUser(String id) {
        Session session = sessions.get(id);
        return session == null || session.state != State.CONFIRMED ? null : session.usercode;
    }
}
