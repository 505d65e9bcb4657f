/*
 * Keeps the server system config and the translation language list on disk, in a system_config
 * folder under internal storage, through a KeyValueStore bound to that folder. The config is
 * stored as an object and the language list as JSON, each under its own key. A bundled default
 * language list is used when nothing usable is stored.
 */
package sysconfig;

import android.content.Context;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.request.entity.SystemConfig;
import com.ellevik.scannerhd.scanner.request.entity.TranslationLanguageResult;

import app.file.CollectionUtils;
import app.file.StorageUtils;

import app.gson.GsonUtils;

import cache.KeyValueStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统配置缓存到本地
 */
public class SystemConfigCache {

    /**
     * 系统配置存放目录
     */
    private static File getConfigDir() {
        return SystemConfigCache.getOrCreateConfigDir(BaseApplication.getInstance());
    }

    private static File getOrCreateConfigDir(Context context) {
        // The folder is created on demand, so every read or write first makes sure it exists.
        File dir = new File(StorageUtils.getInternalFilesDir(context), File.separator + "system_config");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * 获取系统配置
     */
    public static SystemConfig getSystemConfig() {
        Object objectValue = KeyValueStore.get(getConfigDir()).getAsObject("system_config");
        // Anything under the key that is not a SystemConfig, including nothing at all, gives null.
        if (objectValue == null || !(objectValue instanceof SystemConfig)) {
            return null;
        }
        return ((SystemConfig) objectValue);
    }

    /**
     * 获取系统服务端返回翻译支持的语言
     */
    public static List<TranslationLanguageResult> getTranslationSupportLanguages() {
        String jsonStr = KeyValueStore.get(getConfigDir()).getAsString("translation_support_lang");
        List<TranslationLanguageResult> result = new ArrayList<>();
        if (jsonStr != null) {
            result = GsonUtils.parseList(jsonStr, TranslationLanguageResult.class);
        }

        // Falls back to the list parsed from the default_lang_list string resource when nothing is
        // stored or the stored JSON gives an empty list.
        if (!CollectionUtils.isNotEmpty(result)) {
            result = GsonUtils.parseList(
                    BaseApplication.getInstance().getString(R.string.default_lang_list), TranslationLanguageResult.class);
        }
        return result;
    }


    /**
     * 保存System Config
     */
    public static void saveSystemConfig(SystemConfig systemConfig) {
        if (systemConfig == null) {
            return;
        }
        // The lifetime argument equals the number of seconds in 100 years (3,153,600,000); the
        // 100L keeps the product in long arithmetic, because it exceeds the int maximum.
        KeyValueStore.get(getConfigDir()).put("system_config", systemConfig, 100L * 365 * 24 * 60 * 60);
    }

    /**
     * 保存system config中翻译支持的语言
     */
    public static void saveTranslationSupportLanguages(List<TranslationLanguageResult> langs) {
        // Null is ignored, but an empty list is saved; reading it back then yields the default
        // list.
        if (langs == null) {
            return;
        }
        String json = GsonUtils.toJson(langs);
        KeyValueStore.get(getConfigDir()).put("translation_support_lang", json);
    }

}
