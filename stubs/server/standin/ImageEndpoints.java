/*
 * Stand-in server, image area: the page filters that the server computes (de-moire, HD, shadow removal,
 * handwriting erase and the AI filter), each worked out in Java from the picture sent (see StandInServer).
 * The first four answer with the result as Base64; the AI filter keeps its result as a file and answers
 * with its address.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class ImageEndpoints {

    private static final AtomicInteger AI_RESULTS = new AtomicInteger();

    static void register(StandInServer server) {
        server.on("scanner_api/moire/demoire", request -> base64Answer(request, ImageEndpoints::removeMoire));
        server.on("scanner_api/enhance/definition", request -> base64Answer(request, ImageEndpoints::enhance));
        server.on("scanner_api/shadow/remove", request -> base64Answer(request, ImageEndpoints::removeShadow));
        server.on("scanner_api/handwritten/erase", request -> base64Answer(request, ImageEndpoints::eraseHandwriting));
        server.on("scanner_api/vision/algorithm", request -> {
            BufferedImage image = picture(request);
            if (image == null) {
                return StandInServer.Reply.fail(1, "no picture");
            }
            String name = "ai/" + AI_RESULTS.incrementAndGet() + ".jpg";
            File result = server.file(name);
            ImageIO.write(enhance(removeShadow(image)), "jpg", result);
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("url", server.url("files/" + name));
            return StandInServer.Reply.ok(payload);
        });
    }

    private interface Filter {
        BufferedImage apply(BufferedImage image);
    }

    private static StandInServer.Reply base64Answer(StandInServer.Request request, Filter filter) throws Exception {
        BufferedImage image = picture(request);
        if (image == null) {
            return StandInServer.Reply.fail(1, "no picture");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(filter.apply(image), "jpg", out);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("file", Base64.getEncoder().encodeToString(out.toByteArray()));
        return StandInServer.Reply.ok(payload);
    }

    /** The picture sent in the part named "file", as RGB; null when there is none or it is no picture. */
    static BufferedImage picture(StandInServer.Request request) throws Exception {
        byte[] bytes = request.files.get("file");
        if (bytes == null) {
            return null;
        }
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(bytes));
        if (read == null) {
            return null;
        }
        BufferedImage rgb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(read, 0, 0, null);
        return rgb;
    }

    /** De-moire: the fine interference pattern smoothed away by a small mean filter. */
    static BufferedImage removeMoire(BufferedImage image) {
        return blur(image, 2);
    }

    /** HD: an unsharp mask (the picture plus its difference from a blurred copy) after a contrast stretch. */
    static BufferedImage enhance(BufferedImage image) {
        BufferedImage stretched = stretch(image);
        BufferedImage soft = blur(stretched, 2);
        return combine(stretched, soft, (v, s) -> v + (v - s) * 3 / 2);
    }

    /** Shadow removal: each pixel divided by the page's brightness around it, so the paper turns white. */
    static BufferedImage removeShadow(BufferedImage image) {
        BufferedImage background = blur(image, Math.max(4, Math.max(image.getWidth(), image.getHeight()) / 20));
        return combine(image, background, (v, b) -> v * 255 / Math.max(1, Math.max(b, v)));
    }

    /** Handwriting erase: coloured ink (strongly saturated pixels) replaced by the paper around it. */
    static BufferedImage eraseHandwriting(BufferedImage image) {
        BufferedImage background = blur(image, Math.max(4, Math.max(image.getWidth(), image.getHeight()) / 40));
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getRGB(x, y);
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                int saturation = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
                out.setRGB(x, y, saturation > 60 ? paper(background.getRGB(x, y)) : c);
            }
        }
        return out;
    }

    private static int paper(int c) {
        int grey = Math.max((c >> 16) & 0xff, Math.max((c >> 8) & 0xff, c & 0xff));
        return (grey << 16) | (grey << 8) | grey;
    }

    private interface Channel {
        int apply(int value, int other);
    }

    private static BufferedImage combine(BufferedImage a, BufferedImage b, Channel channel) {
        BufferedImage out = new BufferedImage(a.getWidth(), a.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int ca = a.getRGB(x, y);
                int cb = b.getRGB(x, y);
                int rgb = 0;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int v = channel.apply((ca >> shift) & 0xff, (cb >> shift) & 0xff);
                    rgb |= Math.max(0, Math.min(255, v)) << shift;
                }
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }

    /** Each channel stretched so that its darkest and lightest values span 0 to 255. */
    private static BufferedImage stretch(BufferedImage image) {
        int[] min = {255, 255, 255};
        int[] max = {0, 0, 0};
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getRGB(x, y);
                for (int i = 0; i < 3; i++) {
                    int v = (c >> (16 - 8 * i)) & 0xff;
                    min[i] = Math.min(min[i], v);
                    max[i] = Math.max(max[i], v);
                }
            }
        }
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int c = image.getRGB(x, y);
                int rgb = 0;
                for (int i = 0; i < 3; i++) {
                    int v = (c >> (16 - 8 * i)) & 0xff;
                    int range = Math.max(1, max[i] - min[i]);
                    rgb |= ((v - min[i]) * 255 / range) << (16 - 8 * i);
                }
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }

    /** Mean over a (2r+1) square around each pixel, per channel, from summed-area tables. */
    static BufferedImage blur(BufferedImage image, int r) {
        int w = image.getWidth();
        int h = image.getHeight();
        long[][] sums = new long[3][(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long[] row = new long[3];
            for (int x = 0; x < w; x++) {
                int c = image.getRGB(x, y);
                for (int i = 0; i < 3; i++) {
                    row[i] += (c >> (16 - 8 * i)) & 0xff;
                    sums[i][(y + 1) * (w + 1) + x + 1] = sums[i][y * (w + 1) + x + 1] + row[i];
                }
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r);
            int y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r);
                int x1 = Math.min(w, x + r + 1);
                long area = (long) (x1 - x0) * (y1 - y0);
                int rgb = 0;
                for (int i = 0; i < 3; i++) {
                    long[] s = sums[i];
                    long sum = s[y1 * (w + 1) + x1] - s[y0 * (w + 1) + x1] - s[y1 * (w + 1) + x0] + s[y0 * (w + 1) + x0];
                    rgb |= (int) (sum / area) << (16 - 8 * i);
                }
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }
}
