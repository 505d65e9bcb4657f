/*
 * Stand-in server, user area: the device's user (known by the app's uuid) and its VIP state, which only a
 * purchase changes; here a test's own call to grantVip stands for the purchase (see StandInServer).
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UserEndpoints {

    /** Permanent VIP (UserVipInfo.VIP_TYPE_PERMERNENT): it never expires. */
    private static final int VIP_TYPE_PERMANENT = 5;
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final AtomicInteger lastUid = new AtomicInteger(10000);

    public static final class User {
        final int uid = lastUid.incrementAndGet();
        volatile int vipType;
        volatile long vipExpiresAt;

        boolean isVip() {
            return vipType == VIP_TYPE_PERMANENT || vipExpiresAt > System.currentTimeMillis();
        }
    }

    static void register(StandInServer server) {
        server.on("scanner_api/user/sync", request -> {
            User user = user(request);
            return user == null ? StandInServer.Reply.fail(1, "uuid missing") : StandInServer.Reply.ok(null);
        });
        server.on("scanner_api/user/getUuidUser", request -> {
            User user = user(request);
            return user == null ? StandInServer.Reply.fail(1, "uuid missing") : StandInServer.Reply.ok(vipInfo(user));
        });
    }

    /** The user of the device that sent the request, made on first sight; null without a uuid. */
    static User user(StandInServer.Request request) {
        String uuid = request.value("uuid");
        return uuid == null || uuid.isEmpty() ? null : users.computeIfAbsent(uuid, key -> new User());
    }

    /** The reply's UserVipInfo: level 2 while a VIP lasts, with its expiry in milliseconds and the days left. */
    private static Map<String, Object> vipInfo(User user) {
        boolean vip = user.isVip();
        long left = user.vipExpiresAt - System.currentTimeMillis();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", String.valueOf(user.uid));
        info.put("uid_int", String.valueOf(user.uid));
        info.put("user_level", vip ? 2 : 1);
        info.put("vip_type", vip ? user.vipType : 0);
        info.put("vip_expired_in", vip ? user.vipExpiresAt : 0);
        info.put("vip_days", vip && left > 0 ? (int) ((left + DAY_MILLIS - 1) / DAY_MILLIS) : 0);
        info.put("invite_code", Integer.toString(user.uid, 36).toUpperCase());
        return info;
    }

    /**
     * Stands for a purchase: the device with this uuid becomes VIP of the type given (UserVipInfo.VIP_TYPE_*)
     * for the days given, counted from now or from the end of a VIP that still runs.
     */
    public static void grantVip(String uuid, int vipType, int days) {
        User user = users.computeIfAbsent(uuid, key -> new User());
        user.vipType = vipType;
        user.vipExpiresAt = Math.max(user.vipExpiresAt, System.currentTimeMillis()) + days * DAY_MILLIS;
    }
}
