/*
 * Stand-in server, system area: the website's config file, the system config, the startup ad, the app
 * update info that the app asks for at start and the activities it shows (see StandInServer).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ConfigEndpoints {

    /** The app's package, which a market update opens. */
    private static final String APP_PACKAGE = "com.ellevik.scannerhd.scanner";

    /** The privacy text's version: the app prompts again when it differs from the one the user agreed to. */
    private static final int PRIVACY_VERSION = 1;
    /** Feature bits of the system config (1 banner ad, 2 native ad, 4 setting ad, 8 reward ad). */
    private static final long FEATURE_FLAGS = 1 | 2 | 4 | 8;
    private static volatile Map<String, Object> release;
    /** Feature bits an operator turned on (8192: the AI gallery on the official and Google channels). */
    private static volatile long operatorFeatures;
    private static final long START_SECONDS = System.currentTimeMillis() / 1000;
    /** The page that the bottom activity an operator published opens, or null while none is. */
    private static volatile String bottomActivityUrl;
    /** Counts the activities published: each is a new one, which shows again even where an earlier was closed. */
    private static volatile int activitiesPublished;

    static void register(StandInServer server) {
        server.on("website/config/config.json", request -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("privacyVersion", PRIVACY_VERSION);
            return StandInServer.Reply.json(config);
        });
        server.on("scanner_api/system/conf", request -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("config", String.valueOf(FEATURE_FLAGS | operatorFeatures));
            config.put("useNewBorderSDK", true);
            config.put("home_activity_v2", new ArrayList<>());
            config.put("cooperation_apps", new ArrayList<>());
            return StandInServer.Reply.ok(config);
        });
        server.on("scanner_api/system/startupAd", request -> startupAd(server, request));
        server.on("scanner_api/appupdate/info", ConfigEndpoints::updateInfo);
        server.on("scanner_api/activity/collection", request -> activityCollection(server));
    }

    /**
     * The one picture ad, valid from the server's start for 30 days, with an image of the screen size asked
     * for; none when the app supports no pictures.
     */
    private static StandInServer.Reply startupAd(StandInServer server, StandInServer.Request request) throws Exception {
        String supported = request.value("support_type");
        if (supported == null || !Arrays.asList(supported.split(",")).contains("1")) {
            return StandInServer.Reply.ok(null);
        }
        int width = Math.max(1, Math.min(4096, parseInt(request.value("width"), 1080)));
        int height = Math.max(1, Math.min(4096, parseInt(request.value("height"), 1920)));
        String name = "ad/1_" + width + "x" + height + ".png";
        File image = server.file(name);
        if (!image.isFile()) {
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D canvas = picture.createGraphics();
            canvas.setColor(new Color(0x1E88E5));
            canvas.fillRect(0, 0, width, height);
            canvas.setColor(Color.WHITE);
            canvas.fillRect(width / 8, height / 3, width * 3 / 4, height / 6);
            canvas.dispose();
            ImageIO.write(picture, "png", image);
        }
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("id", 1);
        ad.put("media_type", 1);
        ad.put("start_time", START_SECONDS);
        ad.put("end_time", START_SECONDS + 30L * 24 * 3600);
        ad.put("media_url", server.url("files/" + name));
        ad.put("link_type", 1);
        ad.put("link_value", server.url("website/help"));
        ad.put("update_key", "1_" + width + "x" + height);
        return StandInServer.Reply.ok(ad);
    }

    /** The activities an operator published: none, or the bottom one, with a picture served here. */
    private static StandInServer.Reply activityCollection(StandInServer server) throws Exception {
        Map<String, Object> collection = new LinkedHashMap<>();
        String jumpUrl = bottomActivityUrl;
        if (jumpUrl != null) {
            File image = server.file("activity/bottom.png");
            if (!image.isFile()) {
                BufferedImage picture = new BufferedImage(112, 112, BufferedImage.TYPE_INT_RGB);
                Graphics2D canvas = picture.createGraphics();
                canvas.setColor(new Color(0xFB8C00));
                canvas.fillRect(0, 0, 112, 112);
                canvas.dispose();
                ImageIO.write(picture, "png", image);
            }
            Map<String, Object> bottom = new LinkedHashMap<>();
            bottom.put("img_url", server.url("files/activity/bottom.png"));
            bottom.put("jump_url", jumpUrl);
            bottom.put("refresh_key", String.valueOf(activitiesPublished));
            bottom.put("task_can_receive", 0);
            collection.put("index_bottom_activity", bottom);
        }
        return StandInServer.Reply.ok(collection);
    }

    /** Compares the app's inner version with the last release published; Google's channel updates from its market. */
    private static StandInServer.Reply updateInfo(StandInServer.Request request) {
        Map<String, Object> latest = release;
        int current = parseInt(request.value("inner_version"), 0);
        Map<String, Object> info = new LinkedHashMap<>();
        if (latest == null || (int) latest.get("inner_version") <= current) {
            info.put("is_need_update", 0);
            info.put("is_force_update", 0);
            info.put("inner_version", String.valueOf(Math.max(current, latest == null ? 0 : (int) latest.get("inner_version"))));
            return StandInServer.Reply.ok(info);
        }
        info.putAll(latest);
        info.put("inner_version", String.valueOf(latest.get("inner_version")));
        info.put("is_need_update", 1);
        if ("google".equals(request.value("channel"))) {
            info.put("update_type", 2);
            info.put("market_package_name", APP_PACKAGE);
        } else {
            info.put("update_type", 1);
        }
        return StandInServer.Reply.ok(info);
    }

    /** What the operator does when a new version ships: the app's update check then offers it. */
    public static void publishRelease(int innerVersion, String version, String content, boolean force) {
        Map<String, Object> latest = new LinkedHashMap<>();
        latest.put("inner_version", innerVersion);
        latest.put("version", version);
        latest.put("content", content);
        latest.put("is_force_update", force ? 1 : 0);
        release = latest;
    }

    /** What the operator does to take the release back: no update is offered. */
    public static void withdrawRelease() {
        release = null;
    }

    /** What the operator does to run an activity: the app's bottom entrance shows it and opens the page given. */
    public static synchronized void publishActivity(String jumpUrl) {
        activitiesPublished++;
        bottomActivityUrl = jumpUrl;
    }

    /** What the operator does when the activity ends: the app shows no entrance. */
    public static void withdrawActivity() {
        bottomActivityUrl = null;
    }

    /** What the operator does to turn a feature on for every user, e.g. 8192 for the AI gallery. */
    public static void enableFeature(long bits) {
        operatorFeatures |= bits;
    }

    /** What the operator does to turn it off again. */
    public static void disableFeature(long bits) {
        operatorFeatures &= ~bits;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return (int) Double.parseDouble(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
