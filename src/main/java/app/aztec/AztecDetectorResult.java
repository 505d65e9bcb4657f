/*
 * Carries an Aztec detection result: the sampled bit matrix and corner points kept by
 * DetectorResult, plus whether the symbol was read mirrored, its layer count and its data block
 * count.
 */
package app.aztec;

import com.google.zxing.ResultPoint;

import common.BitMatrix;
import common.DetectorResult;

/**
 * Aztec 探测结果。
 */
public final class AztecDetectorResult extends DetectorResult {

  private final boolean mirror;
  private final int nbLayers;
  private final int nbDatablocks;

  /**
   * Takes nbDatablocks before nbLayers, so callers must pass them in that order.
   */
  public AztecDetectorResult(BitMatrix bits,
                              ResultPoint[] points,
                              boolean mirror,
                              int nbDatablocks,
                              int nbLayers) {
    super(bits, points);
    this.mirror = mirror;
    this.nbLayers = nbLayers;
    this.nbDatablocks = nbDatablocks;
  }

  public int getNbLayers() {
    return nbLayers;
  }

  public int getNbDatablocks() {
    return nbDatablocks;
  }

  public boolean isMirror() {
    return mirror;
  }

}
