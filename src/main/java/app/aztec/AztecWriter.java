/*
 * Turns a text message into a scaled Aztec symbol bitmap. encode reads optional hints and
 * otherwise uses ISO-8859-1, 33 percent error correction and 0 layers. encodeBytes then rejects
 * any format other than AZTEC and encodes the message's bytes with AztecEncoder. renderMatrix
 * enlarges the resulting module matrix by a whole-number factor and centers it in the requested
 * size.
 */
package app.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import common.BitMatrix;
import encoder.AztecCode;
import encoder.AztecEncoder;

/**
 * This object renders an Aztec code as a BitMatrix 2D array of greyscale values.
 */
public final class AztecWriter implements Writer {

  /**
   * Encodes an Aztec code from a string message in the given character set.
   *
   */
  private static BitMatrix encodeBytes(String contents,
                                       BarcodeFormat format,
                                       int width,
                                       int height,
                                       Charset charset,
                                       int eccPercent,
                                       int layers) {
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }
    // The string becomes bytes in the chosen charset before encoding, and String.getBytes replaces
    // characters that charset cannot represent rather than rejecting them.
    AztecCode aztec = AztecEncoder.encode(contents.getBytes(charset), eccPercent, layers);
    return renderMatrix(aztec, width, height);
  }

  private static BitMatrix renderMatrix(AztecCode aztec, int width, int height) {
    BitMatrix preCode = aztec.getMatrix();
    if (preCode == null) {
      throw new IllegalStateException();
    }

    int preWidth = preCode.getWidth();
    int preHeight = preCode.getHeight();

    // The output is at least as large as the code itself
    int outputWidth = Math.max(width, preWidth);
    // A requested size smaller than the code, including 0, is raised to the code size, so scale is
    // never below 1.
    int outputHeight = Math.max(height, preHeight);
    // Scale is the largest whole factor that fits both dimensions; for example a 15 by 15 code in
    // a 100 by 80 request gives scaleW 6, scaleH 5, scale 5, a 75 by 75 symbol, left 12 and top 2.
    int scaleW = outputWidth / preWidth;
    int scaleH = outputHeight / preHeight;
    int scale = Math.min(scaleW,scaleH);

        // Centralize
        int rotatedWidth = preWidth * scale;
    int rotatedHeight = preHeight * scale;
        int left = (outputWidth - rotatedWidth) / 2;
    int top = (outputHeight - rotatedHeight) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    // Each dark module becomes a scale by scale block starting at its scaled offset; the margin
    // left over from rounding down stays blank.
    for (int inputY = 0, outputY = top; inputY < preHeight; inputY++, outputY += scale) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = left; inputX < preWidth; inputX++, outputX += scale) {

        if (preCode.get(inputX, inputY)) {
          output.setRegion(outputX, outputY, scale, scale);
        }
      }
    }
    return output;
  }

  
  @Override
  public BitMatrix encode(String contents,
                                         BarcodeFormat format,
                                         int width,
                                         int height,
                                         Map<EncodeHintType, ?> hints) {

    // Default error correction percentage
    int eccPercent = 33;
    // Default number of layers
    int layers = 0;
    // Default encoding ISO-8859-1
    Charset charset = StandardCharsets.ISO_8859_1;

    if (hints != null) {
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // Hint values are read through toString, so a Charset object and a charset name both work;
        // an unknown name makes Charset.forName throw.
        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        // A non-numeric error correction or layers value makes Integer.parseInt throw
        // NumberFormatException.
        eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
        layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
      }
    }
    return encodeBytes(contents, format, width, height, charset, eccPercent, layers);
  }


}
