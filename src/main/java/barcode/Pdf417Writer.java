/*
 * Implements ZXing's Writer for PDF417. encode reads the hints into a Pdf417Encoder. buildMatrix
 * then encodes the text, picks an orientation and an integer scale that fits the requested size.
 * Finally toMatrixWithQuietZone copies the cells into a BitMatrix surrounded by a margin.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.pdf417.encoder.Compaction;

import common.BitMatrix;
import encoder.Dimensions;
import encoder.Pdf417Encoder;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {
   private static BitMatrix toMatrixWithQuietZone(byte[][] input, int quietZone) {
      int maxLen = quietZone * 2;
      BitMatrix bitMatrix = new BitMatrix(input[0].length + maxLen, input.length + maxLen);
      bitMatrix.c();
      // y starts at j() minus the margin minus 1 and falls by one per input row, so input rows are
      // written in reverse vertical order.
      int y = bitMatrix.j() - quietZone - 1;

      for(int r = 0; r < input.length; --y) {
         byte[] aByte = input[r];

         for(int x = 0; x < input[0].length; ++x) {
            if (aByte[x] == 1) {
               bitMatrix.p(x + quietZone, y);
            }
         }

         ++r;
      }

      return bitMatrix;
   }

   private static BitMatrix buildMatrix(Pdf417Encoder encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {
      encoder.encode(contents, errorCorrectionLevel);
      byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
      boolean rotated = false;
      // The XOR rotates only when the requested shape and the barcode's shape disagree. Width 400
      // and height 200 against 100 columns by 300 rows gives false XOR true, so the matrix is
      // transposed.
      if (height > width ^ originalScale[0].length < originalScale.length) {
         originalScale = transpose(originalScale);
         rotated = true;
      }

      // Uses the smaller of the two fits. A 300-by-100 matrix in a 400-by-200 target gives scaleX
      // 1 and scaleY 2, so the scale is 1 and the 1-by-4 matrix is kept.
      int scaleX = width / originalScale[0].length;
      int scaleY = height / originalScale.length;
      if (scaleX >= scaleY) {
         scaleX = scaleY;
      }

      if (scaleX > 1) {
         // Renders again at the chosen scale, keeping the 1:4 ratio (scale 3 gives 3 by 12), then
         // applies the same rotation.
         byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scaleX, scaleX << 2);
         if (rotated) {
            scaledMatrix = transpose(scaledMatrix);
         }

         return toMatrixWithQuietZone(scaledMatrix, margin);
      } else {
         return toMatrixWithQuietZone(originalScale, margin);
      }
   }

   // Rotates the matrix by 90 degrees.
   private static byte[][] transpose(byte[][] matrix) {
      // A 2-row by 3-column input becomes 3 rows by 2 columns; cell [0][0] lands in [0][1], and
      // [1][0] lands in [0][0].
      byte[][] rotated = (byte[][])Array.newInstance(Byte.TYPE, matrix[0].length, matrix.length);

      for(int row = 0; row < matrix.length; ++row) {
         int inverseRow = matrix.length - row - 1;

         for(int col = 0; col < matrix[0].length; ++col) {
            rotated[col][inverseRow] = matrix[row][col];
         }
      }

      return rotated;
   }

   @Override
   public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
      if (format != BarcodeFormat.PDF_417) {
         throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
      } else {
         Pdf417Encoder encoder = new Pdf417Encoder();
         // These defaults apply unless a hint overrides them: a margin of 30 matrix cells and
         // error-correction level 2.
         int margin = 30;
         int errorCorrectionLevel = 2;
         if (hints != null) {
            // Hint values are read through toString, so typed objects and strings both work. A
            // malformed number, or an unknown charset or compaction name, throws.
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
               encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
            }

            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
               encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }

            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
               Dimensions dimensions = (Dimensions)hints.get(EncodeHintType.PDF417_DIMENSIONS);
               // Passes the Dimensions fields in the order a, c, b, d.
               encoder.setDimensions(dimensions.a(), dimensions.c(), dimensions.b(), dimensions.d());
            }

            if (hints.containsKey(EncodeHintType.MARGIN)) {
               margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }

            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
               errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }

            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
               Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
               encoder.setEncoding(encoding);
            }
         }

         return buildMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
      }
   }
}
