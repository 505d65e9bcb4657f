/*
 * Stand-in for the native side of libsmart_cropper (me.pqpo.smartcropperlib.SC), which no registry
 * serves: corner detection and perspective crop, done in Java on the bitmap given. Detection finds
 * the largest region that stands apart from the picture's border (Otsu threshold on a small grey
 * copy) and takes its four extreme corners; the crop maps that quad onto a rectangle.
 */
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Point;

public class SC {

    private static final int WORK_SIZE = 256;

    private static float minContrast = 0.04f;
    private static float areaThreshold = 0.4f;

    /**
     * Thresholds: the least contrast between page and background (share of full scale), an upper
     * edge threshold that this detector has no use for, and the page's least share of the picture
     * (halved; quartered in the loose mode).
     */
    public static void ssrt(float min, float max, float area) {
        minContrast = min;
        areaThreshold = area;
    }

    /** The page's corners, or the whole picture's when no page is found. */
    public static Point[] s(Bitmap bitmap) {
        Point[] points = new Point[4];
        if (s(bitmap, points) != 0) {
            fullImage(bitmap, points);
        }
        return points;
    }

    public static int s(Bitmap bitmap, Point[] points) {
        return s(bitmap, points, false);
    }

    /**
     * Fills points with the corners (top left, top right, bottom right, bottom left): 0 when a page
     * is found, -1 when not (points then hold the whole picture). With loose set a smaller page counts.
     */
    public static int s(Bitmap bitmap, Point[] points, boolean loose) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min(1f, (float) WORK_SIZE / Math.max(w, h));
        int sw = Math.max(1, Math.round(w * scale));
        int sh = Math.max(1, Math.round(h * scale));
        Bitmap small = scale < 1f ? Bitmap.createScaledBitmap(bitmap, sw, sh, true) : bitmap;
        int[] px = new int[sw * sh];
        small.getPixels(px, 0, sw, 0, 0, sw, sh);
        int[] gray = new int[px.length];
        int[] hist = new int[256];
        for (int i = 0; i < px.length; i++) {
            gray[i] = luma(px[i]);
            hist[gray[i]]++;
        }
        int threshold = otsu(hist, px.length);
        // The page is the side of the threshold that the border does not hold.
        long borderBright = 0;
        int borderCount = 0;
        for (int x = 0; x < sw; x++) {
            borderBright += gray[x] > threshold ? 1 : 0;
            borderBright += gray[(sh - 1) * sw + x] > threshold ? 1 : 0;
            borderCount += 2;
        }
        for (int y = 0; y < sh; y++) {
            borderBright += gray[y * sw] > threshold ? 1 : 0;
            borderBright += gray[y * sw + sw - 1] > threshold ? 1 : 0;
            borderCount += 2;
        }
        boolean pageBright = borderBright * 2 < borderCount;
        boolean[] in = new boolean[px.length];
        for (int i = 0; i < px.length; i++) {
            in[i] = (gray[i] > threshold) == pageBright;
        }
        int[] best = largestRegion(in, sw, sh);
        fullImage(bitmap, points);
        int contrast = Math.abs(mean(gray, in, true) - mean(gray, in, false));
        float minArea = loose ? areaThreshold / 4f : areaThreshold / 2f;
        if (best == null || best[0] < sw * sh * minArea || best[0] > sw * sh * 0.98f
                || contrast < 255 * minContrast) {
            return -1;
        }
        // Extreme corners of the region: least x+y, most x-y, most x+y, least x-y.
        int label = best[1];
        int[] labels = lastLabels;
        int[][] c = new int[4][];
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                if (labels[y * sw + x] != label) {
                    continue;
                }
                int sum = x + y;
                int diff = x - y;
                if (c[0] == null || sum < c[0][0] + c[0][1]) c[0] = new int[]{x, y};
                if (c[1] == null || diff > c[1][0] - c[1][1]) c[1] = new int[]{x, y};
                if (c[2] == null || sum > c[2][0] + c[2][1]) c[2] = new int[]{x, y};
                if (c[3] == null || diff < c[3][0] - c[3][1]) c[3] = new int[]{x, y};
            }
        }
        for (int i = 0; i < 4; i++) {
            int x = Math.min(w - 1, Math.round((c[i][0] + 0.5f) / scale));
            int y = Math.min(h - 1, Math.round((c[i][1] + 0.5f) / scale));
            points[i] = new Point(x, y);
        }
        return 0;
    }

    /** Moves each corner d pixels towards the quad's centre (a negative d moves it out). */
    public static void iq(Point[] points, int d) {
        float cx = 0;
        float cy = 0;
        for (Point p : points) {
            cx += p.x / 4f;
            cy += p.y / 4f;
        }
        for (int i = 0; i < 4; i++) {
            float dx = cx - points[i].x;
            float dy = cy - points[i].y;
            float len = (float) Math.hypot(dx, dy);
            if (len > 0) {
                points[i] = new Point(Math.max(0, Math.round(points[i].x + dx / len * d)),
                        Math.max(0, Math.round(points[i].y + dy / len * d)));
            }
        }
    }

    /** The quad (top left, top right, bottom right, bottom left) mapped onto an upright rectangle. */
    public static Bitmap c(Bitmap src, Point[] points) {
        if (src == null || points == null || points.length < 4) {
            return src;
        }
        int outW = (int) Math.max(dist(points[0], points[1]), dist(points[3], points[2]));
        int outH = (int) Math.max(dist(points[0], points[3]), dist(points[1], points[2]));
        if (outW < 1 || outH < 1) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        double[] m = homography(outW, outH, points);
        int[] out = new int[outW * outH];
        for (int y = 0; y < outH; y++) {
            for (int x = 0; x < outW; x++) {
                double z = m[6] * x + m[7] * y + 1;
                int sx = (int) Math.round((m[0] * x + m[1] * y + m[2]) / z);
                int sy = (int) Math.round((m[3] * x + m[4] * y + m[5]) / z);
                sx = Math.max(0, Math.min(w - 1, sx));
                sy = Math.max(0, Math.min(h - 1, sy));
                out[y * outW + x] = in[sy * w + sx];
            }
        }
        Bitmap result = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, outW, 0, 0, outW, outH);
        return result;
    }

    static int luma(int c) {
        return (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
    }

    private static int[] lastLabels;

    /** Labels 4-connected regions of in; returns {size, label} of the largest, or null. */
    private static int[] largestRegion(boolean[] in, int w, int h) {
        int[] labels = new int[in.length];
        int[] stack = new int[in.length];
        int[] best = null;
        int next = 0;
        for (int start = 0; start < in.length; start++) {
            if (!in[start] || labels[start] != 0) {
                continue;
            }
            next++;
            int size = 0;
            int top = 0;
            stack[top++] = start;
            labels[start] = next;
            while (top > 0) {
                int i = stack[--top];
                size++;
                int x = i % w;
                int y = i / w;
                int[] around = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
                for (int n : around) {
                    if (n >= 0 && in[n] && labels[n] == 0) {
                        labels[n] = next;
                        stack[top++] = n;
                    }
                }
            }
            if (best == null || size > best[0]) {
                best = new int[]{size, next};
            }
        }
        lastLabels = labels;
        return best;
    }

    private static int otsu(int[] hist, int total) {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * hist[i];
        }
        long sumB = 0;
        int wB = 0;
        double bestVar = -1;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            wB += hist[t];
            if (wB == 0) continue;
            int wF = total - wB;
            if (wF == 0) break;
            sumB += (long) t * hist[t];
            double mB = (double) sumB / wB;
            double mF = (double) (sum - sumB) / wF;
            double var = (double) wB * wF * (mB - mF) * (mB - mF);
            if (var > bestVar) {
                bestVar = var;
                threshold = t;
            }
        }
        return threshold;
    }

    private static int mean(int[] gray, boolean[] in, boolean inside) {
        long sum = 0;
        int n = 0;
        for (int i = 0; i < gray.length; i++) {
            if (in[i] == inside) {
                sum += gray[i];
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
    }

    private static void fullImage(Bitmap bitmap, Point[] points) {
        int w = bitmap.getWidth() - 1;
        int h = bitmap.getHeight() - 1;
        points[0] = new Point(0, 0);
        points[1] = new Point(w, 0);
        points[2] = new Point(w, h);
        points[3] = new Point(0, h);
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** Projective map from the rectangle (0,0)-(w,h) onto the quad: 8 coefficients, solved directly. */
    private static double[] homography(int w, int h, Point[] q) {
        double[][] a = new double[8][9];
        double[][] from = {{0, 0}, {w - 1, 0}, {w - 1, h - 1}, {0, h - 1}};
        for (int i = 0; i < 4; i++) {
            double x = from[i][0];
            double y = from[i][1];
            double u = q[i].x;
            double v = q[i].y;
            a[2 * i] = new double[]{x, y, 1, 0, 0, 0, -x * u, -y * u, u};
            a[2 * i + 1] = new double[]{0, 0, 0, x, y, 1, -x * v, -y * v, v};
        }
        for (int col = 0; col < 8; col++) {
            int pivot = col;
            for (int r = col + 1; r < 8; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) pivot = r;
            }
            double[] t = a[col];
            a[col] = a[pivot];
            a[pivot] = t;
            if (Math.abs(a[col][col]) < 1e-12) continue;
            for (int r = 0; r < 8; r++) {
                if (r == col) continue;
                double f = a[r][col] / a[col][col];
                for (int k = col; k < 9; k++) {
                    a[r][k] -= f * a[col][k];
                }
            }
        }
        double[] m = new double[8];
        for (int i = 0; i < 8; i++) {
            m[i] = Math.abs(a[i][i]) < 1e-12 ? 0 : a[i][8] / a[i][i];
        }
        return m;
    }
}
