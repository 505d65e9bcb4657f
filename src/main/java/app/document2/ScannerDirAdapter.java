/*
 * Exposes folder records through the ScannerDirDao contract by converting ScanRecord rows from the
 * task DAO, got from BizLocator, into ScannerDirPojo objects and back. Single-record and count
 * methods delegate straight to the DAO, while list queries convert each row with toPojo and return
 * null when the DAO yields nothing. Three paged readers take a PageModel whose page number selects
 * the sort mode, fill in default cursors for a first page and query one page through a findPageBy
 * helper. They then write the cursors and the hasMoreData flag back into that same model, so a
 * caller passes the model again to get the following page.
 */
package app.document2;

import com.ellevik.scannerhd.scanner.data.project.database.pojo.BaseScannerPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;

import app.biz.BizLocator;
import app.data.dao.ScannerDirDao;
import app.file.CollectionUtils;
import app.model.ScanRecord;
import app.pagination.PageModel;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹数据的io反馈
 */
public class ScannerDirAdapter implements ScannerDirDao {

    @Override
    public int delete(String parentId) {
        // The argument goes to the DAO as the record id, and the returned count comes straight
        // from deleteById.
        return BizLocator.getTaskDao().deleteById(parentId);
    }

    @Override
    public ScannerDirPojo findByPath(String fullPath) {
        // The full path is used as the record id; a missing record reaches toPojo as null, which
        // logs a warning and returns null.
        return toPojo(BizLocator.getTaskDao().getById(fullPath));
    }

    @Override
    public List<ScannerDirPojo> findAll() {
        // Shares queryEach with no consumer, so it is a plain conversion of every row, or null
        // when there are none.
        return queryEach(null);
    }

    @Override
    public String getDirName(String fullPath) {
        return BizLocator.getTaskDao().findIdentifier(fullPath);
    }

    @Override
    public long getSizeByPath(String parentId) {
        // Returns the count that countByFolder gives for that folder id.
        return BizLocator.getTaskDao().countByFolder(parentId);
    }

    @Override
    public List<ScannerDirPojo> findChildren(String parentId) {
        // Uses the DAO's getByFolder query; findByParentId and findByRootId follow the same shape
        // with the getActiveByFolder and getRecentByFolder variants.
        List<ScanRecord> scanRecordList = BizLocator.getTaskDao().getByFolder(parentId);
        if (CollectionUtils.isNotEmpty(scanRecordList)) {
            List<ScannerDirPojo> list = new ArrayList<>();
            for (ScanRecord item : scanRecordList) {
                list.add(toPojo(item));
            }
            return list;
        }
        return null;
    }

    @Override
    public List<ScannerDirPojo> findByParentId(String parentId) {
        List<ScanRecord> scanRecordList = BizLocator.getTaskDao().getActiveByFolder(parentId);
        if (CollectionUtils.isNotEmpty(scanRecordList)) {
            List<ScannerDirPojo> list = new ArrayList<>();
            for (ScanRecord item : scanRecordList) {
                list.add(toPojo(item));
            }
            return list;
        }
        return null;
    }

    @Override
    public List<ScannerDirPojo> findByRootId(String scannerRootId) {
        List<ScanRecord> scanRecordList = BizLocator.getTaskDao().getRecentByFolder(scannerRootId);
        if (CollectionUtils.isNotEmpty(scanRecordList)) {
            List<ScannerDirPojo> list = new ArrayList<>();
            for (ScanRecord item : scanRecordList) {
                list.add(toPojo(item));
            }
            return list;
        }
        return null;
    }

    @Override
    public List<ScannerDirPojo> findByType(int type) {
        // The type argument is matched through getByDeleteFlag, and toPojo exposes the same column
        // as deleteFlag.
        List<ScanRecord> scanRecordList = BizLocator.getTaskDao().getByDeleteFlag(type);
        if (CollectionUtils.isNotEmpty(scanRecordList)) {
            List<ScannerDirPojo> list = new ArrayList<>();
            for (ScanRecord item : scanRecordList) {
                list.add(toPojo(item));
            }
            return list;
        }
        return null;
    }

    @Override
    public long countAll() {
        // countAll returns the DAO's countTrash result.
        return BizLocator.getTaskDao().countTrash();
    }

    @Override
    public long countRoots() {
        // countRoots returns the DAO's plain count.
        return BizLocator.getTaskDao().count();
    }

    @Override
    public void insert(ScannerDirPojo pojo) {
        ScanRecord scanRecord = toDomain(pojo);
        BizLocator.getTaskDao().insert(scanRecord);
    }

    @Override
    public void update(ScannerDirPojo pojo) {
        ScanRecord scanRecord = toDomain(pojo);
        BizLocator.getTaskDao().update(scanRecord);
    }

     /**
      * sortType 0 reads the page through getOlderPage and 1 through getNewerPage, both keyed by
      * root id, the cursor passed as id, and page size; any other value keeps the initial empty
      * list and queries nothing.
      */
     public List<ScannerDirPojo> findPageByCreateTime(String rootId, String id, int pageCount, int sortType) {
        List<ScanRecord> scanRecordList = new ArrayList<>();
        if (sortType == 0) {
            scanRecordList = BizLocator.getTaskDao().getOlderPage(rootId, id, pageCount);
        } else if (sortType == 1) {
            scanRecordList = BizLocator.getTaskDao().getNewerPage(rootId, id, pageCount);
        }
        // An empty page logs a warning and returns null rather than an empty list.
        if (!CollectionUtils.isNotEmpty(scanRecordList)) {
            Logger.warn("findByPage scannerDocumentList is null>error!");
            return null;
        }

        List<ScannerDirPojo> list = new ArrayList<>();
        for (ScanRecord item : scanRecordList) {
            list.add(toPojo(item));
        }

        return list;
    }

    /**
     * sortType 4 uses getPreviousPage and 5 uses getNextPage, each given a begin and an end id;
     * other values query nothing.
     */
    public List<ScannerDirPojo> findPageByUpdateTime(String rootId, String beginId, String endId, int pageCount, int sortType) {
        List<ScanRecord> scanRecordList = new ArrayList<>();
        if (sortType == 4) {
            scanRecordList = BizLocator.getTaskDao().getPreviousPage(rootId, beginId, endId, pageCount);
        } else if (sortType == 5) {
            scanRecordList = BizLocator.getTaskDao().getNextPage(rootId, beginId, endId, pageCount);
        }
        if (!CollectionUtils.isNotEmpty(scanRecordList)) {
            Logger.warn("findByPage scannerDocumentList is null>error!");
            return null;
        }

        List<ScannerDirPojo> list = new ArrayList<>();
        for (ScanRecord item : scanRecordList) {
            list.add(toPojo(item));
        }

        return list;
    }

    /**
     * type 2 uses getPageByFolderTitleAsc and 3 the Desc variant; the third argument is pageNum
     * times pageCount, e.g. 40 for pageCount 20 and pageNum 2.
     */
    public List<ScannerDirPojo> findPageByType(String parentId, int pageCount, int type, int pageNum) {
        List<ScanRecord> scanRecords = new ArrayList<>();
        if (type == 2) {
            scanRecords = BizLocator.getTaskDao().getPageByFolderTitleAsc(parentId,pageCount,pageNum * pageCount);
        } else if (type == 3) {
            scanRecords = BizLocator.getTaskDao().getPageByFolderTitleDesc(parentId, pageCount, pageNum * pageCount);
        }
        if (!CollectionUtils.isNotEmpty(scanRecords)) {
            Logger.warn("findByPage scannerDocumentList is null>error!");
            return null;
        }

        List<ScannerDirPojo> list = new ArrayList<>();
        for (ScanRecord item : scanRecords) {
            list.add(toPojo(item));
        }

        return list;
    }

    @Override
    public List<ScannerDirPojo> findFilteredSorted(PageModel<BaseScannerPojo, String> model) {
        if (model == null) {
            Logger.warn("findByPage pageModel is null>error!");
            return null;
        }
        // The model's page number is not a page index here; it carries the sort type passed to
        // findPageByCreateTime.
        int pageType = model.getPageNumber();
        String createTime = model.getNextCursor();
        // With no cursor yet, type 0 starts from the largest long value and type 1 from zero;
        // other types keep a null cursor.
        if (createTime == null) {
            if (pageType == 0) {
                createTime = "9223372036854775807";
            } else if (pageType == 1) {
                createTime = "0";
            }
        }

        List<ScannerDirPojo> scannerDirPojos = findPageByCreateTime(model.getPageToken(), createTime, model.getCountPerPage(),
                pageType);
        // The next cursor becomes the last item's create time as text, or null when the page is
        // empty.
        model.setNextCursor(CollectionUtils.isNotEmpty(scannerDirPojos) ? scannerDirPojos.get(scannerDirPojos.size() - 1).getCreateTime() + "" : null);
        // A full page sets hasMoreData: with 20 per page, 20 results give true and 7 give false.
        model.setHasMoreData(CollectionUtils.size(scannerDirPojos) >= model.getCountPerPage());

        return scannerDirPojos;
    }

    @Override
    public List<ScannerDirPojo> findFiltered(PageModel<BaseScannerPojo, String> model) {
        if (model == null) {
            Logger.warn("findByPage pageModel is null>error!");
            return null;
        }
        int pageType = model.getPageNumber();
        // The previous cursor holds an update time and the next cursor a create time, both taken
        // from the last item of the prior page.
        String beginId = model.getPrevCursor();
        String endId = model.getNextCursor();
        // Only a missing previous cursor triggers defaults, and then both cursors get the same
        // start value: the largest long for type 4, zero for type 5.
        if (beginId == null) {
            if (pageType == 4) {
                beginId = "9223372036854775807";
                endId = beginId;
            } else if (pageType == 5) {
                beginId = "0";
                endId = beginId;
            }
        }

        // The next cursor is passed as the helper's beginId and the previous cursor as its endId.
        List<ScannerDirPojo> scannerDirPojos = findPageByUpdateTime(model.getPageToken(), endId, beginId, model.getCountPerPage(),
                pageType);
        String preCursor = null;
        String lastCursor = null;
        if (CollectionUtils.isNotEmpty(scannerDirPojos)) {
            ScannerDirPojo lastPojo = scannerDirPojos.get(scannerDirPojos.size() - 1);
            preCursor = lastPojo.getUpdateTime() + "";
            lastCursor = lastPojo.getCreateTime() + "";
        }
        model.setPrevCursor(preCursor);
        model.setNextCursor(lastCursor);
        model.setHasMoreData(CollectionUtils.size(scannerDirPojos) >= model.getCountPerPage());

        return scannerDirPojos;
    }

    @Override
    public List<ScannerDirPojo> findFilteredOrdered(PageModel<BaseScannerPojo, String> model) {
        if (model == null) {
            Logger.warn("findByPage pageModel is null>error!");
            return null;
        }
        // Here the page number holds the sort type, 2 or 3, while getTotalCount supplies the page
        // index fed to findPageByType.
        int pageType = model.getPageNumber();

        List<ScannerDirPojo> scannerDirPojos = findPageByType(model.getPageToken(), model.getCountPerPage(),
                pageType, model.getTotalCount());
        // Only hasMoreData is written back; no cursor changes in this mode.
        model.setHasMoreData(CollectionUtils.size(scannerDirPojos) >= model.getCountPerPage());

        return scannerDirPojos;
    }

    @Override
    public List<ScannerDirPojo> queryEach(ScannerDirConsumer consumer) {
        // Each converted row is handed to the consumer, when one is given, before it is added to
        // the result list.
        List<ScanRecord> scanRecordList = BizLocator.getTaskDao().getAll();
        if (CollectionUtils.isNotEmpty(scanRecordList)) {
            List<ScannerDirPojo> list = new ArrayList<>();
            for (ScanRecord item : scanRecordList) {
                ScannerDirPojo pojo = toPojo(item);
                if (consumer != null) {
                    consumer.accept(pojo);
                }
                list.add(pojo);
            }
            return list;
        }
        return null;
    }

    /**
     * Copies eleven fields, e.g. format into identifier, scanTime into createTime, duration into
     * updateTime and type into deleteFlag; null input logs a warning and returns null.
     */
    public ScannerDirPojo toPojo(ScanRecord scannerDir) {
        if (scannerDir == null) {
            Logger.warn("convertDomain2Pojo scannerDir is null>error!");
            return null;
        }
        ScannerDirPojo pojo = new ScannerDirPojo();
        pojo.setIdentifier(scannerDir.getFormat());
        pojo.setTitle(scannerDir.getImagePath());
        pojo.setCreateTime(scannerDir.getScanTime());
        pojo.setUpdateTime(scannerDir.getDuration());
        pojo.setFid(scannerDir.getCharset());
        pojo.setAncestryIds(scannerDir.getText());
        pojo.setCount(scannerDir.getCount());
        pojo.setRawAbsPath(scannerDir.getRemark());
        pojo.setRawAbsPathName(scannerDir.getLocation());
        pojo.setDeleteFlag(scannerDir.getType());
        pojo.setTitleSpell(scannerDir.getExtra());

        return pojo;
    }

    /**
     * Reverses toPojo field by field, so both methods must change together when a column is added.
     */
    public ScanRecord toDomain(ScannerDirPojo scannerDirPojo) {
        if (scannerDirPojo == null) {
            Logger.warn("convertPojo2Domain scannerDocumentPojo is null>error!");
            return null;
        }
        ScanRecord domain = new ScanRecord();
        domain.setFormat(scannerDirPojo.getIdentifier());
        domain.setImagePath(scannerDirPojo.getTitle());
        domain.setScanTime(scannerDirPojo.getCreateTime());
        domain.setDuration(scannerDirPojo.getUpdateTime());
        domain.setCharset(scannerDirPojo.getFid());
        domain.setText(scannerDirPojo.getAncestryIds());
        domain.setCount(scannerDirPojo.getCount());
        domain.setRemark(scannerDirPojo.getRawAbsPath());
        domain.setLocation(scannerDirPojo.getRawAbsPathName());
        domain.setType(scannerDirPojo.getDeleteFlag());
        domain.setExtra(scannerDirPojo.getTitleSpell());

        return domain;
    }

}
