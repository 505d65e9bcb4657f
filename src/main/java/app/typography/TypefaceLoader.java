/*
 * Turns Lottie Font descriptions into Android Typefaces loaded from app assets, using two caches.
 * typefacesByName keeps the plain typeface per family and typefacesByKey keeps the styled result
 * per family and style pair. getTypeface checks the pair cache first, then calls loadTypeface and
 * applyStyle. The assets come from the View that acts as the drawable callback; with any other
 * callback, assets is null.
 */
package app.typography;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.model.Font;
import com.airbnb.lottie.model.MutablePair;
import com.airbnb.lottie.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class TypefaceLoader {
  private final MutablePair<String> fontKey = new MutablePair<>();
  private final Map<MutablePair<String>, Typeface> typefacesByKey = new HashMap();
  private final Map<String, Typeface> typefacesByName = new HashMap();
  private final AssetManager assets;
  private String extension = ".ttf";

  public TypefaceLoader(Drawable.Callback callback, FontAssetDelegate delegate) {
    if (!(callback instanceof View)) {
      Logger.warning("LottieDrawable must be inside of a view for images to work.");
      this.assets = null;
    } else {
      this.assets = ((View)callback).getContext().getAssets();
    }
  }

  /**
   * Checks the family cache first. A typeface already set on the Font is returned without being
   * cached. Otherwise it loads "fonts/" + family + extension, so family Roboto becomes
   * fonts/Roboto.ttf, and caches it by family.
   */
  private Typeface loadTypeface(Font font) {
    String fontName = font.getFamily();
    Typeface typeface = this.typefacesByName.get(fontName);
    if (typeface != null) {
      return typeface;
    } else {
      font.getStyle();
      font.getName();
      if (font.getTypeface() != null) {
        return font.getTypeface();
      } else {
        String path = "fonts/" + fontName + this.extension;
        typeface = Typeface.createFromAsset(this.assets, path);
        this.typefacesByName.put(fontName, typeface);
        return typeface;
      }
    }
  }

  /**
   * The match is case-sensitive, and 0 to 3 match Typeface NORMAL, BOLD, ITALIC and BOLD_ITALIC.
   * "Bold Italic" gives 3, while "bold" gives 0. The same instance is returned when its style
   * already matches, so no new Typeface is created.
   */
  private Typeface applyStyle(Typeface typeface, String styleName) {
    boolean italic;
    if (styleName.contains("Italic")) {
      italic = true;
    } else {
      italic = false;
    }

    boolean bold;
    if (styleName.contains("Bold")) {
      bold = true;
    } else {
      bold = false;
    }

    byte style;
    if (italic && bold) {
      style = 3;
    } else if (italic) {
      style = 2;
    } else if (bold) {
      style = 1;
    } else {
      style = 0;
    }

    return typeface.getStyle() == style ? typeface : Typeface.create(typeface, style);
  }

  public Typeface getTypeface(Font font) {
    // The style string from the Font is used both as part of the cache key and as the input to
    // applyStyle.
    this.fontKey.set(font.getFamily(), font.getStyle());
    Typeface cached = this.typefacesByKey.get(this.fontKey);
    Typeface result = cached;
    if (cached == null) {
      cached = this.applyStyle(this.loadTypeface(font), font.getStyle());
      this.typefacesByKey.put(this.fontKey, cached);
      result = cached;
    }

    return result;
  }

  public void attach(FontAssetDelegate delegate) {
  }

  /**
   * Affects only families not yet in typefacesByName, and the leading dot must be included, as in
   * ".otf".
   */
  public void setExtension(String extension) {
    this.extension = extension;
  }
}
