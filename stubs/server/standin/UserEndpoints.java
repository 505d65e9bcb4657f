/*
 * Stand-in server, user area: the device's user (known by the app's uuid) and its VIP state, which only a
 * purchase changes; here a test's own call to grantVip stands for the purchase (see StandInServer). And the
 * accounts: sign-in by phone and SMS code or by a WeChat, Google or Facebook account, the profile, the
 * bound email and phone, log out, delete the account. The codes the server sends by SMS or mail are kept here, where a test
 * reads them back as a user reads the message (sentCode).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
        server.on("scanner_api/system/phonecode2", request -> sendPhoneCode(request, false));
        server.on("scanner_api/user/getexchangephonecode2", request -> sendPhoneCode(request, true));
        server.on("scanner_api/system/verifycode", UserEndpoints::verifyCode);
        server.on("scanner_api/user/verifyExchangePhoneCode", UserEndpoints::verifyExchangePhone);
        server.on("scanner_api/user/oauthlogin", UserEndpoints::oauthLogin);
        server.on("scanner_api/user/oauthbind", UserEndpoints::oauthBind);
        server.on("scanner_api/user/get", request -> {
            Account account = signedIn(request);
            return account == null ? expired() : StandInServer.Reply.ok(personalInfo(account, user(request)));
        });
        server.on("scanner_api/user/update", UserEndpoints::updateProfile);
        server.on("scanner_api/user/logout", request -> {
            Account account = signedIn(request);
            if (account == null) {
                return expired();
            }
            account.token = null;
            return StandInServer.Reply.ok(null);
        });
        server.on("scanner_api/user/delete", request -> {
            Account account = signedIn(request);
            if (account == null) {
                return expired();
            }
            synchronized (UserEndpoints.class) {
                accounts.remove(account);
            }
            CloudEndpoints.removeDisk(account.usercode);
            account.token = null;
            return StandInServer.Reply.ok(null);
        });
        server.on("scanner_api/system/emailcode", UserEndpoints::sendEmailCode);
        server.on("scanner_api/user/emailBind", UserEndpoints::bindEmail);
    }

    // ---- accounts

    /** The app's placeholder key and the status it reads as "codes sent too often". */
    private static final String INFO_KEY = "YOUR_32_CHARACTER_SECRET_KEY_HEX";
    static final int STATUS_TOO_OFTEN = 2000119;
    private static final long CODE_INTERVAL_MILLIS = 60_000L;
    private static final String ACTION_LOGIN = "2";
    private static final String ACTION_BIND = "3";
    private static final String[] PLATFORMS = {"", "wechat", "facebook", "google"};

    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, SentCode> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** A signed-up account: its usercode, session token (null when signed out) and profile. */
    public static final class Account {
        final int uid = lastUid.incrementAndGet();
        public final String usercode = UUID.randomUUID().toString().replace("-", "");
        public volatile String token;
        volatile String countryCode;
        volatile String phone;
        public volatile String email;
        public volatile String nickname;
        public volatile String avatar;
        /** Third-party accounts by platform ("1" WeChat, "2" Facebook, "3" Google): their open ids. */
        final Map<String, String> oauth = new ConcurrentHashMap<>();

        String newToken() {
            token = UUID.randomUUID().toString();
            return token;
        }
    }

    private static final class SentCode {
        final String code;
        final long sentAt;

        SentCode(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** The last code sent to the phone (country code and number) or to the email address, as its owner reads it. */
    public static String sentCode(String phoneOrEmail) {
        SentCode sent = codes.get(phoneOrEmail);
        return sent == null ? null : sent.code;
    }

    /** The account bound to the phone, null if none. */
    public static synchronized Account accountByPhone(String countryCode, String phone) {
        for (Account account : accounts) {
            if (phone.equals(account.phone) && countryCode.equals(account.countryCode)) {
                return account;
            }
        }
        return null;
    }

    /** The account of the request's usercode and token, null when either is missing or the token is stale. */
    static synchronized Account signedIn(StandInServer.Request request) {
        String usercode = request.value("usercode");
        String token = request.value("token");
        for (Account account : accounts) {
            if (account.usercode.equals(usercode)) {
                return token != null && token.equals(account.token) ? account : null;
            }
        }
        return null;
    }

    static StandInServer.Reply expired() {
        return StandInServer.Reply.fail(-1, "Please sign in again");
    }

    /** The info part: 16 characters of IV, then the Base64 AES-CBC text of a JSON object, URL-encoded. */
    private static JsonObject readInfo(String info) throws Exception {
        String plain = URLDecoder.decode(info, StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(INFO_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(plain.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        byte[] json = cipher.doFinal(Base64.getDecoder().decode(plain.substring(16)));
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    /** Sends a 4-digit code to the phone, at most once a minute; a change of phone needs a signed-in account. */
    private static StandInServer.Reply sendPhoneCode(StandInServer.Request request, boolean exchange) throws Exception {
        String info = request.value("info");
        if (info == null) {
            return StandInServer.Reply.fail(1, "info missing");
        }
        JsonObject json = readInfo(info);
        String phone = text(json, exchange ? "exchange_phone" : "phone");
        String country = text(json, "country_code");
        if (!phone.matches("[0-9]{5,20}") || !country.matches("[0-9]{1,4}")) {
            return StandInServer.Reply.fail(1, "Invalid phone number");
        }
        if (exchange) {
            Account account = signedIn(request);
            if (account == null) {
                return expired();
            }
            Account owner = accountByPhone(country, phone);
            if (owner != null) {
                return StandInServer.Reply.fail(1, "This phone number is already bound to an account");
            }
        }
        return sendCode(country + phone, "The verification code has been sent");
    }

    private static StandInServer.Reply sendCode(String to, String message) {
        long now = System.currentTimeMillis();
        SentCode last = codes.get(to);
        if (last != null && now - last.sentAt < CODE_INTERVAL_MILLIS) {
            return StandInServer.Reply.envelope(STATUS_TOO_OFTEN, "Codes are sent at most once a minute", new LinkedHashMap<>());
        }
        codes.put(to, new SentCode(String.format("%04d", random.nextInt(10000)), now));
        return StandInServer.Reply.envelope(0, message, new LinkedHashMap<>());
    }

    /** True once: the code matches the last one sent, which is then used up. */
    private static boolean takeCode(String to, String code) {
        SentCode sent = codes.get(to);
        if (sent == null || code == null || !sent.code.equals(code)) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    /** Action 2 signs in (an unknown phone signs up), action 3 binds the phone to the signed-in account. */
    private static StandInServer.Reply verifyCode(StandInServer.Request request) {
        String phone = String.valueOf(request.value("phone"));
        String country = String.valueOf(request.value("country_code")).replaceFirst("^\\+", ""); // the login dialogs send it as shown, "+86"
        String action = request.value("action");
        Account current = ACTION_BIND.equals(action) ? signedIn(request) : null;
        if (ACTION_BIND.equals(action) && current == null) {
            return expired();
        }
        if (!takeCode(country + phone, request.value("verify_code"))) {
            return StandInServer.Reply.fail(1, "Wrong verification code");
        }
        synchronized (UserEndpoints.class) {
            Account owner = accountByPhone(country, phone);
            if (ACTION_BIND.equals(action)) {
                if (owner != null && owner != current) {
                    return StandInServer.Reply.fail(1, "This phone number is already bound to an account");
                }
                owner = current;
            } else if (!ACTION_LOGIN.equals(action)) {
                return StandInServer.Reply.fail(1, "Unknown action");
            } else if (owner == null) {
                owner = new Account();
                accounts.add(owner);
            }
            owner.countryCode = country;
            owner.phone = phone;
            if (owner.token == null) {
                owner.newToken();
            }
            return StandInServer.Reply.ok(baseInfo(owner));
        }
    }

    private static StandInServer.Reply verifyExchangePhone(StandInServer.Request request) {
        Account account = signedIn(request);
        if (account == null) {
            return expired();
        }
        String phone = String.valueOf(request.value("exchange_phone"));
        String country = String.valueOf(request.value("country_code"));
        if (!takeCode(country + phone, request.value("verify_code"))) {
            return StandInServer.Reply.fail(1, "Wrong verification code");
        }
        synchronized (UserEndpoints.class) {
            if (accountByPhone(country, phone) != null) {
                return StandInServer.Reply.fail(1, "This phone number is already bound to an account");
            }
            account.countryCode = country;
            account.phone = phone;
        }
        return StandInServer.Reply.ok(new LinkedHashMap<>());
    }

    /** The open id of a third-party sign-in's content (a JSON object with access_token and openid). */
    private static String openId(String content) {
        try {
            JsonObject json = JsonParser.parseString(String.valueOf(content)).getAsJsonObject();
            return json.has("access_token") || json.has("token") ? text(json, "openid") : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static boolean knownPlatform(String type) {
        return "1".equals(type) || "2".equals(type) || "3".equals(type);
    }

    /** Signs in with a WeChat, Facebook or Google account; an account not seen before signs up without a phone. */
    private static StandInServer.Reply oauthLogin(StandInServer.Request request) {
        String type = request.value("reg_type");
        String openId = openId(request.value("reg_content"));
        if (!knownPlatform(type) || openId.isEmpty()) {
            return StandInServer.Reply.fail(1, "Sign-in failed");
        }
        synchronized (UserEndpoints.class) {
            Account owner = null;
            for (Account account : accounts) {
                if (openId.equals(account.oauth.get(type))) {
                    owner = account;
                }
            }
            if (owner == null) {
                owner = new Account();
                owner.oauth.put(type, openId);
                owner.nickname = PLATFORMS[Integer.parseInt(type)] + " user";
                accounts.add(owner);
            }
            if (owner.token == null) {
                owner.newToken();
            }
            return StandInServer.Reply.ok(baseInfo(owner));
        }
    }

    private static StandInServer.Reply oauthBind(StandInServer.Request request) {
        Account account = signedIn(request);
        if (account == null) {
            return expired();
        }
        String type = request.value("bind_type");
        String openId = openId(request.value("bind_content"));
        if (!knownPlatform(type) || openId.isEmpty()) {
            return StandInServer.Reply.fail(1, "Binding failed");
        }
        synchronized (UserEndpoints.class) {
            for (Account other : accounts) {
                if (other != account && openId.equals(other.oauth.get(type))) {
                    return StandInServer.Reply.fail(1, "This account is already bound to another user");
                }
            }
            account.oauth.put(type, openId);
        }
        return StandInServer.Reply.ok(baseInfo(account));
    }

    private static StandInServer.Reply updateProfile(StandInServer.Request request) {
        Account account = signedIn(request);
        if (account == null) {
            return expired();
        }
        JsonObject content;
        try {
            content = JsonParser.parseString(String.valueOf(request.value("content"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return StandInServer.Reply.fail(1, "Invalid profile");
        }
        String nickname = text(content, "nickname");
        if (nickname.length() > 40) {
            return StandInServer.Reply.fail(1, "The nickname is too long");
        }
        if (!nickname.isEmpty()) {
            account.nickname = nickname;
        }
        if (!text(content, "avatar").isEmpty()) {
            account.avatar = text(content, "avatar");
        }
        return StandInServer.Reply.ok(userInfo(account, null));
    }

    private static StandInServer.Reply sendEmailCode(StandInServer.Request request) {
        if (signedIn(request) == null) {
            return expired();
        }
        String email = String.valueOf(request.value("email")).trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return StandInServer.Reply.fail(1, "Invalid email address");
        }
        return sendCode(email, "The verification code has been sent to your mailbox");
    }

    private static StandInServer.Reply bindEmail(StandInServer.Request request) {
        Account account = signedIn(request);
        if (account == null) {
            return expired();
        }
        String email = String.valueOf(request.value("email")).trim();
        if (!takeCode(email, request.value("verify_code"))) {
            return StandInServer.Reply.fail(1, "Wrong verification code");
        }
        account.email = email;
        return StandInServer.Reply.ok(null);
    }

    /** CloudBaseUserInfo: what a sign-in answers. */
    private static Map<String, Object> baseInfo(Account account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("usercode", account.usercode);
        info.put("token", account.token);
        info.put("api_domain", "https://" + StandInServer.HOST + ":" + StandInServer.PORT + "/");
        return info;
    }

    /** CloudUserInfo: the profile, with the VIP state of the device the request came from. */
    private static Map<String, Object> userInfo(Account account, User device) {
        Map<String, Object> info = device == null ? new LinkedHashMap<>() : vipInfo(device);
        info.putAll(baseInfo(account));
        info.put("uid", String.valueOf(account.uid));
        info.put("uid_int", String.valueOf(account.uid));
        info.put("phone", account.phone);
        info.put("country_code", account.countryCode);
        info.put("email", account.email);
        info.put("nickname", account.nickname);
        // An avatar that the app uploaded (scanner_api/file/upload answers its name) is served under files/.
        info.put("avatar", account.avatar == null || account.avatar.startsWith("http") ? account.avatar
                : "https://" + StandInServer.HOST + ":" + StandInServer.PORT + "/files/" + account.avatar);
        info.putAll(AudioEndpoints.remaining(account.usercode));
        return info;
    }

    /** PersonalInfo: the profile and the third-party accounts bound to it. */
    private static Map<String, Object> personalInfo(Account account, User device) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("user_info", userInfo(account, device));
        List<Map<String, Object>> bound = new ArrayList<>();
        for (String type : account.oauth.keySet()) {
            Map<String, Object> third = new LinkedHashMap<>();
            third.put("type", type);
            third.put("nickname", PLATFORMS[Integer.parseInt(type)] + " user");
            bound.add(third);
        }
        info.put("user_bind_list", bound);
        info.put("email_bind_reward", 0);
        info.put("email_bind_reward_days", 0);
        return info;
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

    /** Stands for the time passing until the device's VIP (not a permanent one) has run out. */
    public static void expireVip(String uuid) {
        users.computeIfAbsent(uuid, key -> new User()).vipExpiresAt = System.currentTimeMillis() - 1;
    }

    /** Whether the server holds the device with this uuid for VIP now. */
    public static boolean isVip(String uuid) {
        User user = users.get(uuid);
        return user != null && user.isVip();
    }
}
