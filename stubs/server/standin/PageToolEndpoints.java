/*
 * Stand-in server, page tools area: watermark removal and the magic eraser's inpainting, done on the picture
 * that the app sends (see StandInServer). Both answer the result picture as Base64 JPEG in payload.file.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class PageToolEndpoints {

    /** A pixel at least this light (0..255) that is not paper white is taken for watermark ink. */
    private static final int FAINT_FROM = 150;
    /** From this lightness on, a pixel is paper. */
    private static final int PAPER_FROM = 235;
    /** A page has a watermark when faint ink covers at least this share of it. */
    private static final double WATERMARK_SHARE = 0.005;

    static void register(StandInServer server) {
        server.on("scanner_api/image/removewatermark", PageToolEndpoints::removeWatermark);
        server.on("scanner_api/image/inpaint", PageToolEndpoints::inpaint);
    }

    /**
     * Light-grey or pale-coloured ink lying over a document (a stamped or printed watermark) is turned into
     * paper white; dark ink (text, lines) stays. hasWatermark tells whether there was enough of it.
     */
    private static StandInServer.Reply removeWatermark(StandInServer.Request request) throws IOException {
        BufferedImage page = read(request.files.get("file"));
        if (page == null) {
            return StandInServer.Reply.fail(1, "no picture");
        }
        long faint = 0;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                int lightness = lightness(page.getRGB(x, y));
                if (lightness >= FAINT_FROM && lightness < PAPER_FROM) {
                    page.setRGB(x, y, 0xFFFFFF);
                    faint++;
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("hasWatermark", faint >= WATERMARK_SHARE * page.getWidth() * page.getHeight());
        result.put("file", jpegBase64(page));
        return StandInServer.Reply.ok(result);
    }

    /**
     * Fills the pixels that are white in the mask from their surroundings: ring by ring from the mask's edge
     * inwards, each pixel takes the mean colour of its already known neighbours.
     */
    private static StandInServer.Reply inpaint(StandInServer.Request request) throws IOException {
        BufferedImage picture = read(request.files.get("file"));
        BufferedImage mask = read(request.files.get("mask"));
        if (picture == null || mask == null) {
            return StandInServer.Reply.fail(1, "picture or mask missing");
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        boolean[] unknown = new boolean[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x * mask.getWidth() / width;
                int my = y * mask.getHeight() / height;
                unknown[y * width + x] = lightness(mask.getRGB(mx, my)) >= 128;
            }
        }
        ArrayDeque<Integer> ring = new ArrayDeque<>();
        for (int i = 0; i < unknown.length; i++) {
            if (unknown[i] && knownNeighbours(unknown, i, width, height) > 0) {
                ring.add(i);
            }
        }
        while (!ring.isEmpty()) {
            ArrayDeque<Integer> next = new ArrayDeque<>();
            Map<Integer, Integer> filled = new LinkedHashMap<>();
            for (int i : ring) {
                if (unknown[i]) {
                    filled.put(i, meanOfKnownNeighbours(picture, unknown, i, width, height));
                }
            }
            for (Map.Entry<Integer, Integer> fill : filled.entrySet()) {
                int i = fill.getKey();
                picture.setRGB(i % width, i / width, fill.getValue());
                unknown[i] = false;
            }
            for (int i : filled.keySet()) {
                for (int n : neighbours(i, width, height)) {
                    if (n >= 0 && unknown[n]) {
                        next.add(n);
                    }
                }
            }
            ring = next;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("file", jpegBase64(picture));
        return StandInServer.Reply.ok(result);
    }

    private static int[] neighbours(int i, int width, int height) {
        int x = i % width;
        int y = i / width;
        return new int[]{x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, y > 0 ? i - width : -1, y < height - 1 ? i + width : -1};
    }

    private static int knownNeighbours(boolean[] unknown, int i, int width, int height) {
        int count = 0;
        for (int n : neighbours(i, width, height)) {
            if (n >= 0 && !unknown[n]) {
                count++;
            }
        }
        return count;
    }

    private static int meanOfKnownNeighbours(BufferedImage picture, boolean[] unknown, int i, int width, int height) {
        int r = 0;
        int g = 0;
        int b = 0;
        int count = 0;
        for (int n : neighbours(i, width, height)) {
            if (n >= 0 && !unknown[n]) {
                int rgb = picture.getRGB(n % width, n / width);
                r += (rgb >> 16) & 0xFF;
                g += (rgb >> 8) & 0xFF;
                b += rgb & 0xFF;
                count++;
            }
        }
        return count == 0 ? picture.getRGB(i % width, i / width) : ((r / count) << 16) | ((g / count) << 8) | (b / count);
    }

    private static int lightness(int rgb) {
        return (((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000;
    }

    private static BufferedImage read(byte[] data) throws IOException {
        if (data == null) {
            return null;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            return null;
        }
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        return rgb;
    }

    private static String jpegBase64(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
