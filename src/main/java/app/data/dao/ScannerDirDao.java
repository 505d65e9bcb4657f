/*
 * Declares persistence operations for scanner directory records. These cover lookups by path,
 * parent id, root id and type, plus paged filtered queries driven by a PageModel of
 * BaseScannerPojo with String keys. It also declares counts, insert, update and delete, and a
 * per-record callback type used by queryEach.
 */
package app.data.dao;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;

import app.pagination.PageModel;

import java.util.List;

public interface ScannerDirDao {

    /**
     * Find directory by path.
     */
    ScannerDirPojo findByPath(String path);

    List<ScannerDirPojo> findAll();

    void insert(ScannerDirPojo record);

    void update(ScannerDirPojo record);

    List<ScannerDirPojo> findByParentId(String parentId);

    List<ScannerDirPojo> findFiltered(PageModel<BaseScannerPojo, String> pageModel);

    List<ScannerDirPojo> findFilteredSorted(PageModel<BaseScannerPojo, String> pageModel);

    List<ScannerDirPojo> findFilteredOrdered(PageModel<BaseScannerPojo, String> pageModel);

    long countAll();

    String getDirName(String path);

    /**
     * Callback type taken by queryEach; its single method receives one ScannerDirPojo.
     */
    interface ScannerDirConsumer {
        void accept(ScannerDirPojo pojo);
    }

    long getSizeByPath(String path);

    List<ScannerDirPojo> findChildren(String parentId);

    int delete(String parentId);

    List<ScannerDirPojo> queryEach(ScannerDirConsumer consumer);

    List<ScannerDirPojo> findByType(int type);

    List<ScannerDirPojo> findByRootId(String rootId);

    long countRoots();
}
