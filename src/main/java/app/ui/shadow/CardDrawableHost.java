/*
 * Describes the host that takes a background drawable and content padding and reports whether
 * compat padding is used.
 */
package app.ui.shadow;

import android.graphics.drawable.Drawable;

public interface CardDrawableHost {
  boolean getUseCompatPadding();
  void setBackgroundDrawable(Drawable background);
  void setContentPadding(int newLeft, int newTop, int newRight, int newBottom);
}
