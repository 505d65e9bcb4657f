/*
 * Hands over a loaded list of scanner records, or an error message instead.
 */
package app.docs.callback;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import java.util.List;

public interface PojoListCallback {
    void onPojosLoaded(List<BaseScannerPojo> pojos);
    void onError(String message);
}
