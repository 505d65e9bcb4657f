/*
 * Tracks the current capture mode, an int code that is 0 to 7 in the switches below, and answers
 * per-mode questions such as how many pictures may be taken or selected, whether cropping or
 * filters apply, and which key, hint and file type belong to the mode. getModeTitles picks one of
 * four title lists from the locale flag and a default mode, and records the choice in modeGroup.
 * nextMode and getModeIndex then convert between a list position and a mode through that group's
 * order array. getModeTitles must therefore run first; otherwise modeGroup stays 0 and the full
 * order is used.
 */
package app.scan.capture;

import android.content.Context;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.colorfilter.ColorFilterTypeEnum;

import app.cache.CacheHolder;
import app.file.LocaleInfo;
import logging.Logger;

public class CaptureModeManager {
  public static int lastIndex;
  /**
   * modeTitlesFull, modeTitlesBasic, modeTitlesEdu and modeTitlesScan pair by position with
   * modeOrderFull, modeOrderLite, modeOrderMini and modeOrderMin. For example, slot 4 of
   * modeTitlesFull, the id card title, matches mode 1 in modeOrderFull.
   */
  public static final int[] modeTitlesFull = {
    R.string.capture_mode_qrcode,
    R.string.capture_screen,
    R.string.wipe_test_paper,
    R.string.capture_mode_ordinary,
    R.string.capture_mode_id_card,
    R.string.capture_mode_ocr,
    R.string.capture_mode_translation
  };
  public static int[] modeTitlesBasic = {
    R.string.capture_mode_qrcode,
    R.string.capture_screen,
    R.string.wipe_test_paper,
    R.string.capture_mode_ordinary,
    R.string.capture_mode_ocr,
    R.string.capture_mode_translation
  };
  public static final int[] modeTitlesEdu = {
    R.string.capture_screen,
    R.string.wipe_test_paper,
    R.string.capture_mode_ordinary,
    R.string.capture_mode_id_card,
    R.string.capture_mode_translation
  };
  public static final int[] modeTitlesScan = {
    R.string.capture_screen,
    R.string.wipe_test_paper,
    R.string.capture_mode_ordinary,
    R.string.capture_mode_translation
  };
  /** Modes in the same order as the titles of the matching title array. */
  public static final int[] modeOrderFull = {2, 5, 6, 0, 1, 4, 7};
  public static int[] modeOrderLite = {2, 5, 6, 0, 4, 7};
  public static int[] modeOrderMini = {5, 6, 0, 1, 7};
  public static int[] modeOrderMin = {5, 6, 0, 7};
  private int modeGroup = 0;
  private volatile int mode = 0;
  private volatile int previousMode = 0;
  private volatile int subMode = 0;
  private boolean eduEnabled = false;

  /**
   * A negative mode is raised to 0 here, but setMode stores any value as given. The edu flag is
   * fixed at construction from the application's locale.
   */
  public CaptureModeManager(int mode) {
    this.mode = mode;
    if (this.mode < 0) {
      this.mode = 0;
    }
    previousMode = this.mode;
    eduEnabled = LocaleInfo.isSimplifiedChinese(BaseApplication.getInstance());
  }

  public static boolean isSinglePhotoMode(int mode) {
    return mode == 0 || mode == 6 || mode == 7 || mode == 5;
  }

  /**
   * Modes 1 to 6 map to file types 1, 3, 4, 5, 6 and 7. Mode 0, mode 7 and unknown modes all give
   * file type 0.
   */
  public static int toFileType(int mode) {
    switch (mode) {
      case 1:
        return 1;
      case 2:
        return 3;
      case 3:
        return 4;
      case 4:
        return 5;
      case 5:
        return 6;
      case 6:
        return 7;
      default:
        return 0;
    }
  }

  /**
   * The capture mode a document of the given file type was made in, the inverse of toFileType.
   * File type 0 and unknown types give mode 0.
   */
  public static int getEntryType(int fileType) {
    // Only modes 1 to 6 are tried, so a mode 7 document, which has file type 0, comes back as mode
    // 0. For example, file type 5 stops the loop at mode 4.
    for (int mode = 1; mode <= 6; mode++) {
      if (toFileType(mode) == fileType) {
        return mode;
      }
    }
    return 0;
  }

  /**
   * Returns the last slot that holds the mode, or failing that the slot that holds mode 0. For
   * example, mode 4 is absent from modeOrderMin {5, 6, 0, 7}, so the result is index 2. The result
   * is -1 only if the array holds neither value.
   */
  private int indexOfMode(int[] order, int mode) {
    int length = order.length;
    int index = -1;
    for (int i = 0; i < length; i++) {
      if (order[i] == mode) {
        index = i;
      }
    }
    if (index == -1) {
      for (int i = 0; i < length; i++) {
        if (order[i] == 0) {
          index = i;
        }
      }
    }
    return index;
  }

  private String[] resolveStrings(int[] resIds, Context context) {
    int length = resIds.length;
    String[] titles = new String[length];
    for (int i = 0; i < length; i++) {
      titles[i] = context.getResources().getString(resIds[i]);
    }
    return titles;
  }

  /**
   * Only an index past the end is redirected to slot 0, with an error log. A negative index
   * reaches the array access unchanged.
   */
  private int valueAt(int[] order, int index) {
    int length = order.length;
    if (index >= length) {
      Logger.error("getValueInArr:index error! index=" + index);
      index = 0;
      return order[index];
    }
    return order[index];
  }

  /**
   * True for modes 1, 2 and 3 and for any code outside 0 to 7, which is a different set from the
   * one isFilterable uses.
   */
  public static boolean isFilterableMode(int mode) {
    return mode != 0 && mode != 5 && mode != 7 && mode != 6 && mode != 4;
  }

  public static boolean isTranslateMode(int mode) {
    return mode == 7;
  }

  /**
   * Saves the old mode, then reads the new one from the order array of the group that
   * getModeTitles chose. For example, in group 1, index 4 of {2, 5, 6, 0, 4, 7} gives mode 4.
   */
  public int nextMode(int index) {
    previousMode = mode;
    if (modeGroup == 0) {
      mode = valueAt(modeOrderFull, index);
    } else if (modeGroup == 1) {
      mode = valueAt(modeOrderLite, index);
    } else if (modeGroup == 2) {
      mode = valueAt(modeOrderMini, index);
    } else {
      mode = valueAt(modeOrderMin, index);
    }
    return mode;
  }

  public boolean isRecognitionMode() {
    if (mode == 0 || mode == 6 || mode == 5) {
      return false;
    }
    return true;
  }

  /**
   * Modes 0, 5, 6 and 7 and unknown codes allow 200 pictures; mode 1 allows 2, and modes 2, 3 and
   * 4 allow one each.
   */
  public int getMaxPicCount() {
    switch (mode) {
      case 0:
        return 200;
      case 1:
        return 2;
      case 2:
        return 1;
      case 3:
        return 1;
      case 4:
        return 1;
      case 5:
        return 200;
      case 6:
        return 200;
      case 7:
        return 200;
      default:
        Logger.debug("getCaptureMaxPicCount:mode error!");
        return 200;
    }
  }

  /**
   * Mode 1 allows 2 and mode 3 allows 1. Mode 2 has no case, so like an unknown code it logs and
   * returns 0.
   */
  public int getMaxSelectCount() {
    switch (mode) {
      case 0:
      case 4:
      case 5:
      case 6:
      case 7:
        return 0;
      case 1:
        return 2;
      case 3:
        return 1;
    }
    Logger.debug("getCaptureMaxPicCount:mode error!");
    return 0;
  }

  public int getModeIndex() {
    if (modeGroup == 0) {
      return indexOfMode(modeOrderFull, mode);
    }
    if (modeGroup == 1) {
      return indexOfMode(modeOrderLite, mode);
    }
    if (modeGroup == 2) {
      return indexOfMode(modeOrderMini, mode);
    }
    return indexOfMode(modeOrderMin, mode);
  }

  /**
   * With the edu flag set, default mode 3 picks group 3, modes 2 and 5 pick group 2, and anything
   * else picks group 0. Without the flag, modes 3 and 2 pick group 3 and the rest pick group 1.
   */
  public String[] getModeTitles(Context context, int defaultMode) {
    if (eduEnabled) {
      if (defaultMode == 3) {
        modeGroup = 3;
        return resolveStrings(modeTitlesScan, context);
      } else if (defaultMode == 2 || defaultMode == 5) {
        modeGroup = 2;
        return resolveStrings(modeTitlesEdu, context);
      } else {
        modeGroup = 0;
        return resolveStrings(modeTitlesFull, context);
      }
    } else {
      if (defaultMode == 3 || defaultMode == 2) {
        modeGroup = 3;
        return resolveStrings(modeTitlesScan, context);
      } else {
        modeGroup = 1;
        return resolveStrings(modeTitlesBasic, context);
      }
    }
  }

  /**
   * Modes 1, 3 and 7 always use the NONE filter type; every other mode reuses the value
   * CacheHolder holds.
   */
  public String getColorFilterName() {
    if (mode == 1 || mode == 3 || mode == 7) {
      return ColorFilterTypeEnum.NONE.getColorType();
    }
    return CacheHolder.getCachedValue();
  }

  public boolean isFitScale() {
    switch (mode) {
      case 0:
        return true;
      case 1:
        return false;
      case 3:
        return false;
      case 4:
        return false;
      case 5:
        return true;
      case 6:
        return true;
      case 7:
        return true;
      default:
        Logger.debug("getScaleType:mode error!");
        return false;
    }
  }

  /**
   * Null means a known mode has no hint. Mode 2 and unknown codes fall through to the log and
   * return an empty string, so callers must handle both null and empty.
   */
  public String getModeHint(Context context) {
    switch (mode) {
      case 0:
        return null;
      case 1:
        return context.getResources().getString(R.string.id_card_select_pic_notice);
      case 3:
        return null;
      case 4:
        return null;
      case 5:
        return null;
      case 6:
        return null;
      case 7:
        return null;
    }
    Logger.debug("getScaleType:mode error!");
    return "";
  }

  public String getModeKey() {
    switch (mode) {
      case 0:
        return "default";
      case 1:
        return "id_card";
      case 3:
        return "excel";
      case 4:
        return "ocr";
      case 5:
        return "capture_screen";
      case 6:
        return "wipe_writing";
      case 7:
        return "translation";
    }
    Logger.debug("getScaleType:mode error!");
    return "default";
  }

  public int getMode() {
    return mode;
  }

  public int getSubMode() {
    return subMode;
  }

  /**
   * Modes 5 and 6 allow cropping unless subMode is 5 or 8 respectively. Modes 1, 2 and 7 and
   * unknown codes never allow it.
   */
  public boolean isCropSupported() {
    switch (mode) {
      case 0:
        return true;
      case 3:
        return true;
      case 4:
        return true;
      case 5:
        return subMode != 5;
      case 6:
        return subMode != 8;
      default:
        return false;
    }
  }

  public boolean isNormalMode() {
    return mode == 0 || mode == 3 || mode == 4;
  }

  public boolean isFilterable() {
    return mode == 0
        || mode == 3
        || mode == 4
        || mode == 5
        || mode == 6
        || mode == 7;
  }

  public boolean isNotExcelMode() {
    return mode != 2;
  }

  public boolean isEduEnabled() {
    return eduEnabled;
  }

  public boolean isResetCropNeeded() {
    if (mode == 0
        || mode == 1
        || mode == 3
        || mode == 4
        || mode == 5
        || mode == 6
        || mode == 7) {
      return true;
    }
    Logger.debug("isNeedResetCropResult:mode error!");
    return false;
  }

  public void setMode(int mode) {
    this.previousMode = this.mode;
    this.mode = mode;
  }

  public void setSubMode(int subMode) {
    this.subMode = subMode;
  }
}
