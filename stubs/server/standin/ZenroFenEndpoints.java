/*
 * Stand-in server, AI gallery area ("animate"): the animation styles, and each user's generations. Animating
 * a picture is beyond any served package, so a generation's result is a plain stand-in derived from the
 * picture it is given (mirrored and tinted in the style's colour), ready a few seconds after it was asked for.
 * The app sends the picture's path, which this server, on the same machine, reads.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

public final class ZenroFenEndpoints {

    /** How long a generation takes. */
    private static final long GENERATION_MILLIS = 3000;
    /** The styles, by the colour their samples and results are tinted with. */
    private static final Color[] STYLES = {new Color(0xE53935), new Color(0x43A047), new Color(0x1E88E5), new Color(0xFDD835)};

    private static final class Generation {
        final String createdAt = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        final long readyAt = System.currentTimeMillis() + GENERATION_MILLIS;
        final List<String> itemIds = new ArrayList<>();
    }

    private static final Map<String, List<Generation>> generations = new ConcurrentHashMap<>();
    private static final AtomicLong lastItem = new AtomicLong(100);

    static void register(StandInServer server) {
        server.on("scanner_api/animate/patternlist", request -> {
            List<Map<String, Object>> styles = new ArrayList<>();
            for (int i = 0; i < STYLES.length; i++) {
                Map<String, Object> style = new LinkedHashMap<>();
                style.put("img", server.url("files/" + sample(server, i, 320, 400)));
                style.put("thumb", server.url("files/" + sample(server, i, 96, 96)));
                styles.add(style);
            }
            return StandInServer.Reply.ok(styles);
        });
        server.on("scanner_api/animate/start", request -> start(server, request));
        server.on("scanner_api/animate/status", request -> {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("status", isGenerating(request.value("uuid")) ? 1 : 0);
            return StandInServer.Reply.ok(status);
        });
        server.on("scanner_api/animate/list", request -> StandInServer.Reply.ok(list(server, request.value("uuid"))));
        server.on("scanner_api/animate/checked", request -> StandInServer.Reply.ok(null));
    }

    /** A style's sample picture: a plain block of its colour. */
    private static String sample(StandInServer server, int style, int width, int height) throws Exception {
        String name = "animate/style_" + style + "_" + width + "x" + height + ".png";
        File file = server.file(name);
        if (!file.isFile()) {
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D canvas = picture.createGraphics();
            canvas.setColor(STYLES[style]);
            canvas.fillRect(0, 0, width, height);
            canvas.dispose();
            ImageIO.write(picture, "png", file);
        }
        return name;
    }

    /** One result a style, each the picture mirrored and tinted in the style's colour. */
    private static StandInServer.Reply start(StandInServer server, StandInServer.Request request) throws Exception {
        String uuid = request.value("uuid");
        String path = request.value("img");
        BufferedImage source = path == null ? null : ImageIO.read(new File(path));
        if (uuid == null || source == null) {
            return StandInServer.Reply.fail(1, uuid == null ? "uuid missing" : "picture unreadable");
        }
        Generation generation = new Generation();
        int width = source.getWidth();
        int height = source.getHeight();
        for (Color style : STYLES) {
            BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D canvas = result.createGraphics();
            canvas.drawImage(source, width, 0, -width, height, null);
            canvas.setColor(new Color(style.getRed(), style.getGreen(), style.getBlue(), 96));
            canvas.fillRect(0, 0, width, height);
            canvas.dispose();
            String itemId = String.valueOf(lastItem.incrementAndGet());
            ImageIO.write(result, "png", server.file("animate/" + itemId + ".png"));
            generation.itemIds.add(itemId);
        }
        generations.computeIfAbsent(uuid, key -> new CopyOnWriteArrayList<>()).add(0, generation);
        return StandInServer.Reply.ok(null);
    }

    private static boolean isGenerating(String uuid) {
        for (Generation generation : generations.getOrDefault(String.valueOf(uuid), new ArrayList<>())) {
            if (generation.readyAt > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    /** The user's generations, newest first; an item's picture is given once it is ready. */
    private static List<Map<String, Object>> list(StandInServer server, String uuid) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (Generation generation : generations.getOrDefault(String.valueOf(uuid), new ArrayList<>())) {
            boolean ready = generation.readyAt <= System.currentTimeMillis();
            List<Map<String, Object>> items = new ArrayList<>();
            for (String itemId : generation.itemIds) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("item_id", itemId);
                item.put("status", ready ? 0 : 1);
                item.put("result_img", ready ? server.url("files/animate/" + itemId + ".png") : null);
                items.add(item);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("created_at", generation.createdAt);
            result.put("animate_result", items);
            results.add(result);
        }
        return results;
    }
}
