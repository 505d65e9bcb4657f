/*
 * Stand-in for the native colour filters of libsmart_cropper (me.pqpo.smartcropperlib.CF), which no
 * registry serves: the filters done in Java on the bitmap given. Modes are ColorFilter.ENHANCE_TYPE's
 * ordinals: 0 auto (contrast stretch), 1 and 2 black and white (local threshold), 3 sketch (the
 * background divided out, grey), 4 grey, 5 auto generic (stretch and colour), 6 magic (background
 * divided out, in colour).
 */
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;

public class CF {

    /** Writes the filtered src into dest (src itself, or a mutable copy of it, when dest is null). */
    public static Bitmap ec(Bitmap src, Bitmap dest, int mode) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] gray = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            gray[i] = SC.luma(px[i]);
        }
        int radius = Math.max(4, Math.max(w, h) / 16);
        switch (mode) {
            case 1:
            case 2: {
                int[] mean = boxBlur(gray, w, h, radius);
                int bias = mode == 1 ? 10 : 20;
                for (int i = 0; i < px.length; i++) {
                    px[i] = gray[i] < mean[i] - bias ? 0xff000000 : 0xffffffff;
                }
                break;
            }
            case 3:
            case 6: {
                int[] background = boxBlur(gray, w, h, radius);
                for (int i = 0; i < px.length; i++) {
                    float gain = 255f / Math.max(1, Math.max(background[i], gray[i]));
                    if (mode == 3) {
                        px[i] = rgb(gray[i] * gain, gray[i] * gain, gray[i] * gain);
                    } else {
                        int c = px[i];
                        px[i] = rgb(((c >> 16) & 0xff) * gain, ((c >> 8) & 0xff) * gain, (c & 0xff) * gain);
                    }
                }
                break;
            }
            case 4:
                for (int i = 0; i < px.length; i++) {
                    px[i] = rgb(gray[i], gray[i], gray[i]);
                }
                break;
            default: {
                int[] hist = new int[256];
                for (int g : gray) {
                    hist[g]++;
                }
                int low = percentile(hist, px.length, 0.01f);
                int high = Math.max(low + 1, percentile(hist, px.length, 0.99f));
                float scale = 255f / (high - low);
                float saturation = mode == 5 ? 1.2f : 1f;
                for (int i = 0; i < px.length; i++) {
                    int c = px[i];
                    float g = (gray[i] - low) * scale;
                    float r = g + (((c >> 16) & 0xff) - gray[i]) * scale * saturation;
                    float gr = g + (((c >> 8) & 0xff) - gray[i]) * scale * saturation;
                    float b = g + ((c & 0xff) - gray[i]) * scale * saturation;
                    px[i] = rgb(r, gr, b);
                }
                break;
            }
        }
        if (dest == null) {
            dest = src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        }
        dest.setPixels(px, 0, w, 0, 0, w, h);
        return dest;
    }

    private static int rgb(float r, float g, float b) {
        return 0xff000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static int percentile(int[] hist, int total, float share) {
        int seen = 0;
        for (int i = 0; i < 256; i++) {
            seen += hist[i];
            if (seen >= total * share) {
                return i;
            }
        }
        return 255;
    }

    /** Mean over a (2r+1) square around each pixel, from an integral image. */
    private static int[] boxBlur(int[] v, int w, int h, int r) {
        long[] sum = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += v[y * w + x];
                sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
            }
        }
        int[] out = new int[v.length];
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r);
            int y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r);
                int x1 = Math.min(w, x + r + 1);
                long s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
                out[y * w + x] = (int) (s / ((long) (x1 - x0) * (y1 - y0)));
            }
        }
        return out;
    }
}
