/*
 * Callback for an export: receives the finished file or an error message.
 */
package app.export;

import java.io.File;

public interface ExportCallback {
    void onFileReady(File file);
    void onError(String message);
}
