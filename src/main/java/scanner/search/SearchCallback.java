/*
 * Receives the outcome of a search2 call: the matched rows with their keyword, or an error stack
 * trace.
 */
package scanner.search;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;

import java.util.List;

public interface SearchCallback {
    void onSearchSuccess(String keyword, List<BaseScannerPojo> results);

    void onSearchError(String stackTraceString);
}
