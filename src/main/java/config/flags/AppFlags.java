/*
 * Reads and writes one-off local flags and the translation language choices, all in the default
 * SPUtils preference store that getPrefs returns, so every key here shares one store. Each getter
 * supplies its own default when the key is absent, and each setter writes at once. Help flags use
 * a key made from a caller-given name plus the "_help_had_shown" suffix, and for them only whether
 * the key exists matters, not the value stored.
 */
package config.flags;

import com.blankj.utilcode.util.SPUtils;

//保存单一本地的flag
public class AppFlags {
    /**
     * Only checks that the key exists, so any value stored under it counts as shown; for example,
     * name "41" checks the key "41_help_had_shown".
     */
    public static boolean hasShownHelp(String name) {
        return getPrefs().contains(name + "_help_had_shown");
    }

    private static SPUtils getPrefs() {
        return SPUtils.getInstance();
    }

    public static Boolean isClickedCaptureScreenTip() {
        return getPrefs().getBoolean("is_clicked_capture_screen_tip", false);
    }

    public static Boolean isClickedWipeWritingTip() {
        return getPrefs().getBoolean("is_clicked_wipe_writing_tip", false);//擦除笔是否已经点击过
    }

    /**
     * Defaults to true, so a fresh install reports a first open until setFirstOpenApp(false) is
     * stored.
     */
    public static boolean isFirstOpenApp() {
        return getPrefs().getBoolean("is_first_open_app", true);
    }

    public static boolean isFirstSaveAlbum() {
        return getPrefs().getBoolean("is_first_save_album", true);
    }

    public static boolean isFirstLanguageRerecognise() {
        return getPrefs().getBoolean("first_language_rerecognise", true);
    }

    /**
     * Defaults to false and turns true only through setShownDefaultGotoPreCrop, which has no way
     * to reset it.
     */
    public static Boolean isShownDefaultGotoPreCrop() {
        return getPrefs().getBoolean("is_shown_default_goto_pre_crop", false);
    }

    public static void setClickedCaptureScreenTip() {
        getPrefs().put("is_clicked_capture_screen_tip", true);
    }

    public static void setClickedWipeWritingTip() {
        getPrefs().put("is_clicked_wipe_writing_tip", true);
    }


    public static void setFirstOcrRate(boolean val) {
        getPrefs().put("is_first_ocr_rate", val);
    }

    public static void setFirstOpenApp(boolean firstOpenApp) {
        getPrefs().put("is_first_open_app", firstOpenApp);
    }

    public static void setFirstSaveAlbum(boolean val) {
        getPrefs().put("is_first_save_album", val);
    }

    public static void setFirstLanguageRerecognise(boolean val) {
        getPrefs().put("first_language_rerecognise", val);
    }

    public static void setHelpShown(String name) {
        getPrefs().put(name + "_help_had_shown", true);
    }

    public static void setShownDefaultGotoPreCrop() {
        getPrefs().put("is_shown_default_goto_pre_crop", true);
    }

    public static void setTranslationDistLang(String lang) {
        getPrefs().put("translation_dist_lang_index", lang);
    }

    public static void setTranslationOriginLang(String lang) {
        getPrefs().put("translation_origin_lang_index", lang);
    }

    /**
     * Returns null when no target language has been stored, while the origin language below falls
     * back to "auto".
     */
    public static String getTranslationDistLang() {
        return getPrefs().getString("translation_dist_lang_index", null);
    }

    public static String getTranslationOriginLang() {
        return getPrefs().getString("translation_origin_lang_index", "auto");
    }

    /**
     * The capture page's "click to edit" help (guide type 4, id 1) shows until it has been shown once.
     */
    public static boolean isEditHelpEnabled() {
        // Stays true until setHelpShown("41") writes the key.
        return !hasShownHelp("41");
    }
}
