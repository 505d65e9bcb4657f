/*
 * Draws shadow pieces with gradients: radial pie-slice corners through drawCorner and linear edges
 * through drawEdge, each in the space given by a matrix. Three shadow colours come from one base
 * colour at falling alpha, and the fill paint carries the most opaque of them. Both draw methods
 * refill the shared gradient arrays and change the caller's RectF in place.
 */
package app.ui.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public class ShadowRenderer {
  /**
   * The colour and stop arrays are static, so every instance shares them. Each draw call refills
   * them right before building its gradient.
   */
  private static final float[] LINEAR_POSITIONS = {0.0f, 0.5f, 1.0f};
  private static final int[] LINEAR_COLORS = new int[3];
  /**
   * Stop 0 stays at 0 and stop 3 stays at 1. Stops 1 and 2 are set on every corner draw from the
   * shadow size.
   */
  private static final float[] RADIAL_POSITIONS = {0.0f, 0.0f, 0.5f, 1.0f};
  private static final int[] RADIAL_COLORS = new int[4];
  private final Path path = new Path();
  private Paint pathPaint = new Paint();
  private final Paint fillPaint = new Paint();
  private final Paint cornerPaint;
  private int shadowColorStart;
  private int shadowColorMid;
  private int shadowColorEnd;
  private final Paint edgePaint;

  public ShadowRenderer() {
    this(Color.BLACK);
  }

  public void drawCorner(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize, float startAngle, float sweepAngle) {
    // A negative sweep draws the shadow on the inner side of the arc.
    boolean drawShadowInside = sweepAngle < 0.0f;
    Path wedgePath = this.path;
    int[] colors;
    // Inside, the colours rise from transparent at the inner stop to the most opaque at the rim.
    // Outside, they fall from the most opaque at the inner stop to transparent at the rim. In both
    // cases the area before the inner stop is transparent.
    if (drawShadowInside) {
      colors = RADIAL_COLORS;
      colors[0] = 0;
      colors[1] = this.shadowColorEnd;
      colors[2] = this.shadowColorMid;
      colors[3] = this.shadowColorStart;
    } else {
      wedgePath.rewind();
      wedgePath.moveTo(rectF.centerX(), rectF.centerY());
      wedgePath.arcTo(rectF, startAngle, sweepAngle);
      wedgePath.close();
      // Grows the caller's rect by shadowSize on every side; callers must not rely on its old
      // bounds afterwards.
      rectF.inset((float) (-shadowSize), (float) (-shadowSize));
      colors = RADIAL_COLORS;
      colors[0] = 0;
      colors[1] = this.shadowColorStart;
      colors[2] = this.shadowColorMid;
      colors[3] = this.shadowColorEnd;
    }
    float width = rectF.width() / 2.0f;
    // A zero or negative half-width would break the division in startRatio, so in that case
    // nothing is drawn.
    if (width > 0.0f) {
      // Inner stop where the shadow starts: width 20 and shadowSize 4 give stops 0.8 and 0.9.
      float startRatio = 1.0f - (((float) shadowSize) / width);
      float[] positions = RADIAL_POSITIONS;
      positions[1] = startRatio;
      positions[2] = ((1.0f - startRatio) / 2.0f) + startRatio;
      RadialGradient radialGradient = new RadialGradient(rectF.centerX(), rectF.centerY(), width, RADIAL_COLORS, positions, Shader.TileMode.CLAMP);
      this.cornerPaint.setShader(radialGradient);
      canvas.save();
      canvas.concat(matrix);
      // The gradient is a circle with radius equal to half the width, and scaling y by height over
      // width stretches it to fit an oval rect.
      canvas.scale(1.0f, rectF.height() / rectF.width());
      if (!drawShadowInside) {
        // Clipping out the wedge built before the inset leaves only the outer ring of width
        // shadowSize.
        canvas.clipPath(wedgePath, Region.Op.DIFFERENCE);
        canvas.drawPath(wedgePath, this.pathPaint);
      }
      // With useCenter true, the arc is filled as a pie slice from the centre with the radial
      // gradient.
      canvas.drawArc(rectF, startAngle, sweepAngle, true, this.cornerPaint);
      canvas.restore();
    }
  }

  public void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int shadowSize) {
    // Grows the rect upward by shadowSize: top 10, bottom 30, shadowSize 5 become top 5,
    // bottom 30. The caller's rect is changed.
    rectF.bottom += (float) shadowSize;
    rectF.offset(0.0f, (float) (-shadowSize));
    int[] colors = LINEAR_COLORS;
    colors[0] = this.shadowColorEnd;
    colors[1] = this.shadowColorMid;
    colors[2] = this.shadowColorStart;
    // The gradient runs top to bottom from transparent through the middle colour to the most
    // opaque, so the edge is darkest at the bottom of the grown rect.
    LinearGradient linearGradient = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, colors, LINEAR_POSITIONS, Shader.TileMode.CLAMP);
    this.edgePaint.setShader(linearGradient);
    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(rectF, this.edgePaint);
    canvas.restore();
  }

  public Paint getFillPaint() {
    return this.fillPaint;
  }

  public ShadowRenderer(int color) {
    setBaseColor(color);
    this.pathPaint.setColor(0);
    this.cornerPaint = new Paint(Paint.DITHER_FLAG);
    this.cornerPaint.setStyle(Paint.Style.FILL);
    // edgePaint copies cornerPaint's dither flag and fill style, and each paint later gets its own
    // shader.
    this.edgePaint = new Paint(this.cornerPaint);
  }

  /**
   * Alphas of 68, 20 and 0 out of 255 replace the colour's own alpha for the start, middle and end
   * colours. Gradients are built on every draw, so the next draw after a change uses the new
   * colours.
   */
  public void setBaseColor(int color) {
    this.shadowColorStart = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 68);
    this.shadowColorMid = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 20);
    this.shadowColorEnd = androidx.core.graphics.ColorUtils.setAlphaComponent(color, 0);
    this.fillPaint.setColor(this.shadowColorStart);
  }
}
