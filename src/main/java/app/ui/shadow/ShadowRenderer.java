package app.ui.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

/**
 * All instances share the static color and position arrays and rewrite them on each draw, so
 * drawing from several threads at once is unsupported.
 */
public class ShadowRenderer {
  private static final float[] LINEAR_POSITIONS = {0.0f, 0.5f, 1.0f};
  private static final int[] LINEAR_COLORS = new int[3];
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
    this(-16777216);
  }

  public void drawCorner(Canvas canvas, Matrix matrix, RectF rectF, int i, float f, float f2) {
    RectF rectF2 = rectF;
    float f3 = f2;
    // A negative sweep draws the shadow on the inner side of the arc.
    boolean z = f3 < 0.0f;
    Path path2 = this.path;
    int[] iArr;
    if (z) {
      iArr = RADIAL_COLORS;
      iArr[0] = 0;
      iArr[1] = this.shadowColorEnd;
      iArr[2] = this.shadowColorMid;
      iArr[3] = this.shadowColorStart;
    } else {
      // Wedge from the centre along the arc, built before the rect grows.
      path2.rewind();
      path2.moveTo(rectF2.centerX(), rectF2.centerY());
      path2.arcTo(rectF2, f, f3);
      path2.close();
      // Grows the caller's rect by i on every side; callers must not rely on its old bounds
      // afterwards.
      rectF2.inset((float) (-i), (float) (-i));
      iArr = RADIAL_COLORS;
      iArr[0] = 0;
      iArr[1] = this.shadowColorStart;
      iArr[2] = this.shadowColorMid;
      iArr[3] = this.shadowColorEnd;
    }
    float width = rectF.width() / 2.0f;
    // A zero or negative width draws nothing.
    if (width > 0.0f) {
      // Inner stop where the shadow starts: width 20 and i 4 give stops 0.8 and 0.9.
      float f4 = 1.0f - (((float) i) / width);
      float[] fArr = RADIAL_POSITIONS;
      fArr[1] = f4;
      fArr[2] = ((1.0f - f4) / 2.0f) + f4;
      RadialGradient radialGradient = new RadialGradient(rectF.centerX(), rectF.centerY(), width, RADIAL_COLORS, fArr, Shader.TileMode.CLAMP);
      this.cornerPaint.setShader(radialGradient);
      canvas.save();
      canvas.concat(matrix);
      // Squashes the circular gradient into the rect's aspect ratio.
      canvas.scale(1.0f, rectF.height() / rectF.width());
      if (!z) {
        // Clipping out the wedge built before the inset leaves only the outer ring of width i.
        canvas.clipPath(path2, Region.Op.DIFFERENCE);
        canvas.drawPath(path2, this.pathPaint);
      }
      canvas.drawArc(rectF, f, f3, true, this.cornerPaint);
      canvas.restore();
    }
  }

  public void drawEdge(Canvas canvas, Matrix matrix, RectF rectF, int i) {
    RectF rectF2 = rectF;
    // Grows the rect upward by i: top 10, bottom 30, i 5 become top 5, bottom 30. The caller's
    // rect is changed.
    rectF2.bottom += (float) i;
    rectF2.offset(0.0f, (float) (-i));
    int[] iArr = LINEAR_COLORS;
    iArr[0] = this.shadowColorEnd;
    iArr[1] = this.shadowColorMid;
    iArr[2] = this.shadowColorStart;
    LinearGradient linearGradient = new LinearGradient(rectF.left, rectF2.top, rectF2.left, rectF2.bottom, iArr, LINEAR_POSITIONS, Shader.TileMode.CLAMP);
    this.edgePaint.setShader(linearGradient);
    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(rectF2, this.edgePaint);
    canvas.restore();
  }

  public Paint getFillPaint() {
    return this.fillPaint;
  }

  public ShadowRenderer(int i) {
    setBaseColor(i);
    this.pathPaint.setColor(0);
    this.cornerPaint = new Paint(4);
    this.cornerPaint.setStyle(Paint.Style.FILL);
    this.edgePaint = new Paint(this.cornerPaint);
  }

  public void setBaseColor(int i) {
    this.shadowColorStart = androidx.core.graphics.ColorUtils.setAlphaComponent(i, 68);
    this.shadowColorMid = androidx.core.graphics.ColorUtils.setAlphaComponent(i, 20);
    this.shadowColorEnd = androidx.core.graphics.ColorUtils.setAlphaComponent(i, 0);
    this.fillPaint.setColor(this.shadowColorStart);
  }
}
