/*
 * Declares persistence operations for scanned document records. These cover lookups by path,
 * keyword, directory, type and project, and paged filtered queries over a PageModel. It also
 * declares counts, insert, update and delete by project key, and visiting methods that take a
 * per-record callback.
 */
package app.data.dao;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import app.pagination.PageModel;

import java.util.List;

public interface ScannerDocumentDao {

    ScannerDocumentPojo findByPath(String path);

    List<ScannerDocumentPojo> findByKeyword(String keyword);

    List<ScannerDocumentPojo> findByDirectory(String dirId);

    List<ScannerDocumentPojo> findAll();

    void insert(ScannerDocumentPojo record);

    void update(ScannerDocumentPojo record);

    List<ScannerDocumentPojo> findFiltered(PageModel<?, String> pageModel);

    List<ScannerDocumentPojo> findFilteredSorted(PageModel<?, String> pageModel);

    List<ScannerDocumentPojo> findFilteredOrdered(PageModel<?, String> pageModel);

    long countTotal();

    /**
     * Callback type taken by forEach and forEachByType; its single method receives one
     * ScannerDocumentPojo.
     */
    interface ScannerDocumentConsumer {
        void accept(ScannerDocumentPojo pojo);
    }

    long countByDirectory(String dirId);

    List<ScannerDocumentPojo> forEachByType(int fileType, ScannerDocumentConsumer consumer);

    List<ScannerDocumentPojo> findByType(int type);

    List<ScannerDocumentPojo> forEach(ScannerDocumentConsumer consumer);

    int delete(String projectKey);

    List<ScannerDocumentPojo> findByProjectId(String projectId);

    long countAllDocs();
}
