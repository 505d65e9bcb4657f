/*
 * Blurs a bitmap with the stack blur method. Each pixel becomes a weighted average of its
 * neighbours within radius, and the weights rise linearly toward the centre. A horizontal pass
 * writes per-channel results into the r, g and b arrays. A vertical pass then reads those arrays
 * and writes back into pixels, keeping each pixel's alpha. Both passes slide a circular stack of
 * div entries, so each step updates running sums in constant time.
 */
package app.graphics;

import android.graphics.Bitmap;

public class StackBlur {
    public static Bitmap blur(Bitmap bitmap, int radius, boolean recycle) {
        // With recycle true the input bitmap is blurred in place and returned; otherwise a mutable
        // copy is blurred and the input is left as it was.
        Bitmap img = recycle ? bitmap : bitmap.copy(bitmap.getConfig(), true);

        if (radius < 1) return null;

        int w = img.getWidth();
        int h = img.getHeight();
        int pixelCount = w * h;
        int[] pixels = new int[pixelCount];

        img.getPixels(pixels, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        // Window width in pixels; for radius 2, div is 5.
        int div = radius + radius + 1;

        int[] r = new int[pixelCount];
        int[] g = new int[pixelCount];
        int[] b = new int[pixelCount];

        int sumRed, sumGreen, sumBlue;
        int inRed, inGreen, inBlue;
        int outRed, outGreen, outBlue;

        int pixel;
        int lastIndex = 0;
        int rowOffset = 0;

        // Holds clamped positions of the next incoming sample: column indices in the horizontal
        // pass, then row offsets in the vertical pass, so its length covers both w and h.
        int[] vMin = new int[Math.max(w, h)];

        // The weights run 1..radius+1..1 and sum to (radius+1) squared. For radius 2, the weights
        // 1,2,3,2,1 sum to 9, which is divSum.
        int divSum = (div + 1) >> 1;
        divSum *= divSum;

        int[] dvTable = new int[divSum * 256];
        // Maps any weighted sum up to 255*divSum to sum/divSum (with divSum 9, 2295 maps to 255),
        // so no per-channel division is needed.
        for (int i = 0; i < dvTable.length; i++) {
            dvTable[i] = i / divSum;
        }

        // Circular window holding the div most recent RGB samples; stackPointer marks its centre.
        int[][] stack = new int[div][3];
        int stackPointer;
        int[] sir;
        int rbs;
        int r1 = radius + 1;

        // 水平模糊
        for (int y = 0; y < h; y++) {
            sumRed = sumGreen = sumBlue = 0;
            inRed = inGreen = inBlue = 0;
            outRed = outGreen = outBlue = 0;

            // Primes the window for the row's first pixel; positions below 0 or above wm are
            // clamped, so edge pixels repeat.
            for (int i = -radius; i <= radius; i++) {
                pixel = pixels[lastIndex + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0x00ff00) >> 8;
                sir[2] = pixel & 0x0000ff;
                rbs = r1 - Math.abs(i);
                sumRed += sir[0] * rbs;
                sumGreen += sir[1] * rbs;
                sumBlue += sir[2] * rbs;
                // The out sums hold the centre and the left half, and the in sums hold the right
                // half; each step the weighted sum loses out and gains in.
                if (i > 0) {
                    inRed += sir[0];
                    inGreen += sir[1];
                    inBlue += sir[2];
                } else {
                    outRed += sir[0];
                    outGreen += sir[1];
                    outBlue += sir[2];
                }
            }
            stackPointer = radius;

            for (int x = 0; x < w; x++) {
                // Writes the current average, then slides the window one pixel right.
                r[lastIndex] = dvTable[sumRed];
                g[lastIndex] = dvTable[sumGreen];
                b[lastIndex] = dvTable[sumBlue];

                sumRed -= outRed;
                sumGreen -= outGreen;
                sumBlue -= outBlue;

                // The oldest entry, radius slots behind the centre, leaves the window, and its
                // slot is reused for the incoming pixel.
                int idx = (stackPointer - radius + div) % div;
                sir = stack[idx];

                outRed -= sir[0];
                outGreen -= sir[1];
                outBlue -= sir[2];

                // The clamped positions depend only on x, so they are computed on the first row
                // and reused for every later row.
                if (y == 0) {
                    vMin[x] = Math.min(x + radius + 1, wm);
                }

                int pixelIdx = rowOffset + vMin[x];
                pixel = pixels[pixelIdx];

                sir[0] = (pixel & 0xff0000) >> 16;
                sir[1] = (pixel & 0x00ff00) >> 8;
                sir[2] = pixel & 0x0000ff;

                inRed += sir[0];
                inGreen += sir[1];
                inBlue += sir[2];

                sumRed += inRed;
                sumGreen += inGreen;
                sumBlue += inBlue;

                // After the pointer advances, the new centre entry moves from the in half to the
                // out half.
                stackPointer = (stackPointer + 1) % div;

                sir = stack[stackPointer % div];

                outRed += sir[0];
                outGreen += sir[1];
                outBlue += sir[2];

                inRed -= sir[0];
                inGreen -= sir[1];
                inBlue -= sir[2];

                lastIndex++;
            }
            rowOffset += w;
        }

        // 垂直模糊
        for (int x = 0; x < w; x++) {
            sumRed = sumGreen = sumBlue = 0;
            inRed = inGreen = inBlue = 0;
            outRed = outGreen = outBlue = 0;

            // yp starts radius rows above the top; Math.max clamps those rows to row 0, so the top
            // row repeats.
            int yp = -radius * w;
            for (int i = -radius; i <= radius; i++) {
                int baseIndex = Math.max(0, yp) + x;
                sir = stack[i + radius];

                sir[0] = r[baseIndex];
                sir[1] = g[baseIndex];
                sir[2] = b[baseIndex];

                rbs = r1 - Math.abs(i);

                sumRed += r[baseIndex] * rbs;
                sumGreen += g[baseIndex] * rbs;
                sumBlue += b[baseIndex] * rbs;

                if (i > 0) {
                    inRed += sir[0];
                    inGreen += sir[1];
                    inBlue += sir[2];
                } else {
                    outRed += sir[0];
                    outGreen += sir[1];
                    outBlue += sir[2];
                }

                if (i < hm) {
                    yp += w;
                }
            }
            stackPointer = radius;

            for (int y = 0; y < h; y++) {
                int index = y * w + x;

                // Keeps the original alpha and packs the blurred channels; dvTable yields values
                // from 0 to 255, so the shifted fields do not overlap.
                pixels[index] = (pixels[index] & 0xff000000) | (dvTable[sumRed] << 16)
                        | (dvTable[sumGreen] << 8) | dvTable[sumBlue];

                sumRed -= outRed;
                sumGreen -= outGreen;
                sumBlue -= outBlue;

                int idx = (stackPointer - radius + div) % div;
                sir = stack[idx];

                outRed -= sir[0];
                outGreen -= sir[1];
                outBlue -= sir[2];

                // Filled while column 0 is processed and reused for later columns, overwriting the
                // horizontal pass's values; each entry is y+r1 clamped to hm, times w, giving a
                // row start offset.
                if (x == 0) {
                    vMin[y] = Math.min(y + r1, hm) * w;
                }

                int pixelIdx = x + vMin[y];

                sir[0] = r[pixelIdx];
                sir[1] = g[pixelIdx];
                sir[2] = b[pixelIdx];

                inRed += sir[0];
                inGreen += sir[1];
                inBlue += sir[2];

                sumRed += inRed;
                sumGreen += inGreen;
                sumBlue += inBlue;

                stackPointer = (stackPointer + 1) % div;
                sir = stack[stackPointer];

                outRed += sir[0];
                outGreen += sir[1];
                outBlue += sir[2];

                inRed -= sir[0];
                inGreen -= sir[1];
                inBlue -= sir[2];
            }
        }

        // Writes the result into img, which is either the input bitmap or its copy.
        img.setPixels(pixels, 0, w, 0, 0, w, h);

        return img;
    }
}
