package app.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.decoder.Decoder;

import java.util.List;
import java.util.Map;

import common.DecoderResult;
import detector.AztecDetector;

/**
 * This implementation can detect and decode Aztec codes in an image.
 */
public final class AztecReader implements Reader {

  /**
   * Locates and decodes an Aztec code in an image.
   *
   * @return the result of decoding the Aztec code
   * @throws NotFoundException if an Aztec code cannot be found
   * @throws FormatException   if an Aztec code cannot be decoded
   */
  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
      throws NotFoundException, FormatException {

    NotFoundException notFound = null;
    FormatException format = null;
    DecoderResult decoderResult = null;
    ResultPoint[] points = null;
    // One detector over the binarized image serves both the plain and the mirrored attempt.
    AztecDetector detector = new AztecDetector(image.getBlackMatrix());
    try {
      AztecDetectorResult r = detector.detect(false);
      points = r.getPoints();
      decoderResult = new Decoder().decode(r);
    } catch (NotFoundException e) {
      notFound = e;
    } catch (FormatException e) {
      format = e;
    }
    //尝试对镜像图像解码
    if (null == decoderResult) {
      try {
        AztecDetectorResult r = detector.detect(true);
        points = r.getPoints();
        decoderResult = new Decoder().decode(r);
      } catch (NotFoundException | FormatException e) {
        // Prefer the failure of the first, non-mirrored attempt
        if (notFound != null) {
          throw notFound;
        }
        if (format != null) {
          throw format;
        }
        throw e;
      }
    }

    if (hints != null) {
      ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (rpcb != null) {
        // points is always set once a result exists, and belongs to the attempt that decoded.
        for (ResultPoint rp : points) {
          rpcb.foundPossibleResultPoint(rp);
        }
      }
    }

    // The timestamp is taken at decode time, not from the image.
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), decoderResult.getNumBits(), points,
        BarcodeFormat.AZTEC, System.currentTimeMillis());
    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (null != byteSegments) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (null != ecLevel) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  /**
   * No state is kept between calls; each decode builds its own detector.
   */
  @Override
  public void reset() {
    // do nothing
  }

}
