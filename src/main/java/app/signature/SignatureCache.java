/*
 * Stores the signature list in a KeyValueStore under the key signature_list, in the same AppDirs
 * directory the share-platform cache uses. addSignature reads the whole list, inserts the new
 * entry at index 0 so the newest comes first, and writes the list back.
 */
package app.signature;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;

import cache.KeyValueStore;
import app.file.AppDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 签名本地缓存(SignatureList)
 */
public class SignatureCache {

    public static void addSignature(Signature signature) {
        ArrayList<Signature> signatures = loadSignatures();
        // A missing or non-List stored value starts a new list.
        if (signatures == null) {
            signatures = new ArrayList<>();
        }
        // Nothing checks for duplicates, so adding the same signature twice stores it twice.
        signatures.add(0, signature);
        saveSignatures(signatures);
    }

    private static File getCacheDir() {
        return AppDirs.getSignatureCacheFile(BaseApplication.getInstance());
    }

    public static ArrayList<Signature> loadSignatures() {
        final Object data = KeyValueStore.get(getCacheDir()).getAsObject("signature_list");
        return data != null && data instanceof List ? (ArrayList<Signature>) data : null;
    }

    public static void saveSignatures(ArrayList<Signature> list) {
        // A null list is ignored, leaving any stored list in place.
        if (list != null) { // 入参校验防止出现空数据
            // The 100L factor keeps the lifetime product, 3,153,600,000, in long range.
            KeyValueStore.get(getCacheDir()).put("signature_list", list,
                100L * 365 * 24 * 60 * 60);
        }
    }
}
