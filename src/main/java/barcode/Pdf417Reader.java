/*
 * Implements ZXing's Reader for PDF417. Pdf417Detector finds symbols in the bitmap, and
 * PDF417ScanningDecoder decodes each returned point array using bounds from minWidth and maxWidth.
 * The decoder output becomes a Result that carries the points, the error-correction level and,
 * when present, a Pdf417Metadata. decode asks the detector for a single symbol and returns the
 * first result; reset has no state to clear.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import common.DecoderResult;
import detector.DetectorResult;
import detector.Pdf417Detector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Pdf417Reader implements Reader {
   private static Result[] decodeAll(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean multiple) throws ChecksumException, FormatException, NotFoundException {
      List resultList = new ArrayList();
      DetectorResult detectorResult = Pdf417Detector.detect(image, hints, multiple);

      // Each point array needs at least eight entries: indices 4 to 7 go to the decoder, and all
      // eight feed the width bounds.
      for (ResultPoint[] points : detectorResult.b()) {
         DecoderResult decoderResult = PDF417ScanningDecoder.decode(detectorResult.a(), points[4], points[5], points[6], points[7], minWidth(points), maxWidth(points));
         Result result = new Result(decoderResult.h(), decoderResult.e(), points, BarcodeFormat.PDF_417);
         result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.b());
         Pdf417Metadata pdf417Metadata = (Pdf417Metadata)decoderResult.d();
         if (pdf417Metadata != null) {
            result.putMetadata(ResultMetadataType.PDF417_EXTRA_METADATA, pdf417Metadata);
         }

         resultList.add(result);
      }

      return (Result[])resultList.toArray(new Result[resultList.size()]);
   }

   private static int maxWidth(ResultPoint[] points) {
      // Largest of four point-pair distances, with the 6-2 and 7-3 pairs scaled by 17/18 in
      // integer math. For example, distances 90, 36, 80 and 40 become 90, 34, 80 and 37, so the
      // result is 90.
      return Math.max(Math.max(safeDistance(points[0], points[4]), safeDistance(points[6], points[2]) * 17 / 18), Math.max(safeDistance(points[1], points[5]), safeDistance(points[7], points[3]) * 17 / 18));
   }

   /**
    * Returns 0 when either point is null, so that pair cannot raise the maximum.
    */
   private static int safeDistance(ResultPoint a, ResultPoint b) {
      if (a != null && b != null) {
         return (int)Math.abs(a.c() - b.c());
      } else {
         return 0;
      }
   }

   private static int minWidth(ResultPoint[] points) {
      return Math.min(Math.min(distanceOrMax(points[0], points[4]), distanceOrMax(points[6], points[2]) * 17 / 18), Math.min(distanceOrMax(points[1], points[5]), distanceOrMax(points[7], points[3]) * 17 / 18));
   }

   /**
    * Returns Integer.MAX_VALUE when either point is null, so in an unscaled pair a missing point
    * never wins the minimum.
    */
   private static int distanceOrMax(ResultPoint a, ResultPoint b) {
      if (a != null && b != null) {
         return (int)Math.abs(a.c() - b.c());
      } else {
         return Integer.MAX_VALUE;
      }
   }

   @Override
   public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws ChecksumException, FormatException, NotFoundException {
      // If the detector finds nothing, the loop yields an empty array, which ends in
      // NotFoundException.
      Result[] result = decodeAll(image, hints, false);
      if (result != null && result.length != 0 && result[0] != null) {
         return result[0];
      } else {
         throw NotFoundException.getNotFoundInstance();
      }
   }

   @Override
   public Result decode(BinaryBitmap image) throws ChecksumException, FormatException, NotFoundException {
      return decode(image, null);
   }

   @Override
   public void reset() {
   }
}
