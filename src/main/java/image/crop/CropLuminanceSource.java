/*
 * Gives ZXing a cropped view of a luminance buffer with one byte per pixel. The constructor
 * records the buffer and the crop origin. getRow copies one cropped row, and getMatrix returns the
 * whole crop, copying only when the crop is smaller than the buffer.
 */
package image.crop;

import com.google.zxing.LuminanceSource;

/**
 * Luminance source over a rectangular region of a one-byte-per-pixel image buffer.
 * It does not support rotation.
 */
public final class CropLuminanceSource extends LuminanceSource {

    private final byte[] data;
    private final int dataWidth;
    private final int dataHeight;
    private final int left;
    private final int top;

    public CropLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top,
                                 int width, int height) {
        super(width, height);

        // Only the right and bottom edges are checked: with dataWidth 640, left 600 and width 50,
        // the sum 650 exceeds 640 and the constructor throws.
        if (left + width > dataWidth || top + height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        }

        this.data = data;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.left = left;
        this.top = top;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        if (width == dataWidth && height == dataHeight) {
            // Returns the backing buffer itself, so writes to the result change the source.
            return data;
        }

        int area = width * height;
        byte[] matrix = new byte[area];
        // Start of the crop in the flat buffer: top 10, left 20 and dataWidth 640 give 10 * 640 +
        // 20 = 6420.
        int inputOffset = top * dataWidth + left;

        // If the width matches the full width of the underlying data, perform a single copy.
        if (width == dataWidth) {
            System.arraycopy(data, inputOffset, matrix, 0, area);
            return matrix;
        }

        // Otherwise copy one cropped row at a time.
        byte[] yuv = this.data;
        for (int y = 0; y < height; y++) {
            int outputOffset = y * width;
            System.arraycopy(yuv, inputOffset, matrix, outputOffset, width);
            inputOffset += dataWidth;
        }
        return matrix;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Skips y + top full rows and then left bytes; with the crop above, row 0 starts at 6420.
        int offset = (y + top) * dataWidth + left;
        System.arraycopy(data, offset, row, 0, width);
        return row;
    }

}
