/*
 * Wraps the DAO from BizLocator.getDocDao(), which works on ScanConfig rows, behind
 * ScannerDocumentDao, which works on ScannerDocumentPojo objects. Each read maps rows through
 * toPojo and each write maps through toEntity. Most list reads return null rather than an empty
 * list when nothing matches. The three paged reads take a PageModel, pick a DAO query from its
 * pageNumber, and write a cursor and a hasMoreData flag back into it. The next call with the same
 * model then continues after the last item returned.
 */
package app.document2;

import android.text.TextUtils;

import app.biz.BizLocator;
import app.data.dao.ScannerDocumentDao;
import app.file.CollectionUtils;
import app.model.ScanConfig;
import app.pagination.PageModel;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class DocumentDataSourceImpl implements ScannerDocumentDao {
    /**
     * Mode 4 uses getMatching and mode 5 uses getMatchingPage. Any other mode runs no query, so
     * the list stays empty and the method logs and returns null. An empty result also gives null,
     * which findFiltered treats as "no items".
     */
    private List<ScannerDocumentPojo> queryPagedDocuments(String projectId, String startTime, String lastTime, int offset, int assistMode) {
        List<ScanConfig> domains = new ArrayList<>();
        if (assistMode == 4) {
            domains = BizLocator.getDocDao().getMatching(projectId, startTime, lastTime, offset);
        } else if (assistMode == 5) {
            domains = BizLocator.getDocDao().getMatchingPage(projectId, startTime, lastTime, offset);
        }
        if (CollectionUtils.isNotEmpty(domains)) {
            List<ScannerDocumentPojo> pojos = new ArrayList<>();
            for (ScanConfig domain : domains) {
                pojos.add(toPojo(domain));
            }
            return pojos;
        }
        Logger.warn("findByPage scannerDocumentList updateTime is null>error!");
        return null;
    }


    @Override
    public int delete(String projectId) {
        return BizLocator.getDocDao().deleteByAccount(projectId);
    }

    @Override
    public ScannerDocumentPojo findByPath(String rawAbsPathName) {

        // getByName may give null; toPojo turns that into null with a warning, so an unknown path
        // returns null rather than throwing.
        return toPojo(BizLocator.getDocDao().getByName(rawAbsPathName));
    }

    @Override
    public List<ScannerDocumentPojo> findAll() {
        // With a null consumer, forEach only maps and collects, so this returns every row, or null
        // when the table yields nothing.
        return forEach(null);
    }

    @Override
    public List<ScannerDocumentPojo> findByProjectId(String projectId) {
        List<ScanConfig> domains = BizLocator.getDocDao().getByProject(projectId);

        // No rows gives null, not an empty list, so callers must null-check. findByDirectory,
        // findByKeyword and findByType follow the same rule.
        if (CollectionUtils.isNotEmpty(domains)) {
            List<ScannerDocumentPojo> pojos = new ArrayList<>();
            for (ScanConfig domain : domains) {
                pojos.add(toPojo(domain));
            }
            return pojos;
        }

        return null;
    }

    @Override
    public long countAllDocs() {
        return BizLocator.getDocDao().countAll();
    }

    @Override
    public List<ScannerDocumentPojo> findByDirectory(String pdfImgSizeType) {
        List<ScanConfig> domains = BizLocator.getDocDao().getByFolder(pdfImgSizeType);
        if (CollectionUtils.isNotEmpty(domains)) {
            List<ScannerDocumentPojo> pojos = new ArrayList<>();
            for (ScanConfig domain : domains) {
                pojos.add(toPojo(domain));
            }
            return pojos;
        }
        return null;
    }

    @Override
    public List<ScannerDocumentPojo> forEachByType(int assistMode, ScannerDocumentConsumer consumer) {
        List<ScanConfig> scannerDocumentList = BizLocator.getDocDao().getByType(assistMode);
        List<ScannerDocumentPojo> pojoList = new ArrayList<>();
        // A missing or empty DAO result returns null before the consumer is ever called.
        if (!CollectionUtils.isNotEmpty(scannerDocumentList)) {
            Logger.warn("findLatestRecent scannerDocumentList is null>error!");
            return null;
        }
        for (ScanConfig domain : scannerDocumentList) {
            ScannerDocumentPojo pojo = toPojo(domain);
            // The consumer sees each pojo in DAO order, before the pojo is added to the returned
            // list; a null consumer is allowed.
            if (consumer != null) {
                consumer.accept(pojo);
            }
            pojoList.add(pojo);
        }
        return pojoList;
    }

    @Override
    public long countByDirectory(String pdfImgSizeType) {
        return BizLocator.getDocDao().countByProject(pdfImgSizeType);
    }

    @Override
    public List<ScannerDocumentPojo> findByKeyword(String realKeyword) {
        List<ScanConfig> domains = BizLocator.getDocDao().getByAccount(realKeyword);
        if (CollectionUtils.isNotEmpty(domains)) {
            List<ScannerDocumentPojo> pojos = new ArrayList<>();
            for (ScanConfig domain : domains) {
                pojos.add(toPojo(domain));
            }
            return pojos;
        }
        return null;
    }

    @Override
    public List<ScannerDocumentPojo> forEach(ScannerDocumentConsumer consumer) {
        List<ScanConfig> scannerDocumentList = BizLocator.getDocDao().getAll();
        List<ScannerDocumentPojo> pojoList = new ArrayList<>();
        if (!CollectionUtils.isNotEmpty(scannerDocumentList)) {
            Logger.warn("findAll scannerDocumentList is null>error!");
            return null;
        }
        for (ScanConfig domain : scannerDocumentList) {
            ScannerDocumentPojo pojo = toPojo(domain);
            if (consumer != null) {
                consumer.accept(pojo);
            }
            pojoList.add(pojo);
        }
        return pojoList;
    }

    @Override
    public List<ScannerDocumentPojo> findByType(int assistMode) {
        List<ScanConfig> domains = BizLocator.getDocDao().getByStatus(assistMode);
        if (CollectionUtils.isNotEmpty(domains)) {
            List<ScannerDocumentPojo> pojos = new ArrayList<>();
            for (ScanConfig domain : domains) {
                pojos.add(toPojo(domain));
            }
            return pojos;
        }
        return null;
    }

    @Override
    public List<ScannerDocumentPojo> findFiltered(PageModel<?, String> pageModel) {
        if (pageModel == null) {
            Logger.warn("findByPage pageModel is null>error!");
            return null;
        }
        // The model's pageNumber is reused here as the mode: 4 or 5 selects both the DAO query and
        // the starting cursor values.
        int assistMode = pageModel.getPageNumber();
        List<ScannerDocumentPojo> pojoList;
        String updateTime = pageModel.getLastItemUpdateTime();
        String createTime = pageModel.getLastItemCreateTime();
        // A null cursor means a first page, or a page after an empty result. Mode 4 then starts
        // from String.valueOf(Long.MAX_VALUE) and mode 5 from "0". Any other mode leaves the
        // cursor null, and the query later returns null.
        if (updateTime == null) {
            if (assistMode == 4) {
                updateTime = String.valueOf(Long.MAX_VALUE);
            } else if (assistMode == 5) {
                updateTime = String.valueOf(0);
            }
        }
        if (createTime == null) {
            if (assistMode == 4) {
                createTime = String.valueOf(Long.MAX_VALUE);
            } else if (assistMode == 5) {
                createTime = String.valueOf(0);
            }
        }
        // The page token is passed as the project id, createTime goes in as startTime and
        // updateTime as lastTime, and the offset goes through unchanged.
        pojoList = queryPagedDocuments(pageModel.getPageToken(),
                createTime,
                updateTime,
                pageModel.getOffset(),
                assistMode
        );
        String lastUpdateTime = null;
        String lastCreateTime = null;
        // Both cursors come from the last pojo, turned into strings; for example, a createTime of
        // 42 becomes "42". An empty or null result sets both to null, so the next call falls back
        // to the starting values above.
        if (CollectionUtils.isNotEmpty(pojoList)) {
            ScannerDocumentPojo lastDocument = pojoList.get(pojoList.size() - 1);
            lastUpdateTime = lastDocument.getUpdateTime() + "";
            lastCreateTime = lastDocument.getCreateTime() + "";
        }
        pageModel.setLastItemUpdateTime(lastUpdateTime);
        pageModel.setLastItemCreateTime(lastCreateTime);
        // The check is against offset. For example, offset 20 with 20 rows returned gives true,
        // while 7 rows gives false.
        pageModel.setHasMoreData(CollectionUtils.size(pojoList) >= pageModel.getOffset());
        return pojoList;
    }

    @Override
    public List<ScannerDocumentPojo> findFilteredSorted(PageModel<?, String> pageModel) {
        if (pageModel == null) {
            Logger.warn("findByPage pageModel is null>error!");
            return null;
        }
        // pageNumber 0 starts from String.valueOf(Long.MAX_VALUE) and pageNumber 1 from "0". Only
        // the createTime cursor is kept here, so updateTime in the model is left untouched.
        int pageNumber = pageModel.getPageNumber();
        List<ScannerDocumentPojo> pojoList;
        String time = pageModel.getLastItemCreateTime();
        if (time == null) {
            if (pageNumber == 0) {
                time = String.valueOf(Long.MAX_VALUE);
            } else if (pageNumber == 1) {
                time = String.valueOf(0);
            }
        }

        pojoList = queryPageByCreateTime(
                pageModel.getPageToken(),
                time,
                pageModel.getOffset(),
                pageNumber
        );


        String lastCreateTime = null;
        if (CollectionUtils.isNotEmpty(pojoList)) {
            ScannerDocumentPojo lastDocument = pojoList.get(pojoList.size() - 1);
            lastCreateTime = lastDocument.getCreateTime() + "";
        }
        // As in findFiltered, an empty result resets the cursor to null, so the next call restarts
        // from the starting value.
        pageModel.setLastItemCreateTime(lastCreateTime);
        pageModel.setHasMoreData(CollectionUtils.size(pojoList) >= pageModel.getOffset());

        return pojoList;
    }

    @Override
    public List<ScannerDocumentPojo> findFilteredOrdered(PageModel<?, String> pageModel) {
        if (pageModel == null) {
            Logger.warn("findByPage pageModel is null>error!");
            return null;
        }
        // offset goes into the DAO's second argument, pageNumber chooses page type 2 or 3, and
        // totalPages is passed as the third DAO argument. No cursor is read or written, so paging
        // depends on the fields the caller sets.
        List<ScannerDocumentPojo> pojoList = queryPageByType(
                pageModel.getPageToken(),
                pageModel.getOffset(),
                pageModel.getPageNumber(),
                pageModel.getTotalPages());
        // Unlike the two cursor-based methods, this compares against countPerPage rather than
        // offset.
        pageModel.setHasMoreData(CollectionUtils.size(pojoList) >= pageModel.getCountPerPage());
        return pojoList;
    }

    @Override
    public void insert(ScannerDocumentPojo pojo) {
        BizLocator.getDocDao().insert(toEntity(pojo));
    }

    @Override
    public void update(ScannerDocumentPojo pojo) {
        BizLocator.getDocDao().update(toEntity(pojo));
    }

    @Override
    public long countTotal() {
        return BizLocator.getDocDao().count();
    }

    /**
     * Fields are paired across the two types under different names; for example, the pojo's
     * createTime comes from scanSpeed and updateTime from startTime. Each pairing here must match
     * the reverse pairing in toEntity, or values land in the wrong field on save.
     */
    public ScannerDocumentPojo toPojo(ScanConfig document) {
        if (document == null) {
            Logger.warn("convertDomain2Pojo scannerDocumentPojo is null>error!");
            return null;
        }
        ScannerDocumentPojo entity = new ScannerDocumentPojo();
        entity.setIdentifier(document.getAppVersion());
        entity.setTitle(document.getTheme());
        entity.setCreateTime(document.getScanSpeed());
        entity.setUpdateTime(document.getStartTime());
        entity.setPages(document.getEndTime());
        entity.setFolderId(document.getWidth());
        // A null or empty deviceId becomes "0". toEntity writes that "0" back, so a round trip
        // does not restore an empty value.
        entity.setFolderIdStr(!TextUtils.isEmpty(document.getDeviceId()) ? document.getDeviceId() : "0");
        entity.setPdfImgSizeType(document.getFps());
        entity.setRawAbsPath(document.getImageDir());
        entity.setRawAbsPathName(document.getLanguage());
        entity.setDeleteFlag(document.getScanMode());
        entity.setTitleSpell(document.getCameraId());
        entity.setProjectType(document.getRetryCount());
        entity.setPreview(document.isFlashOn());
        entity.setUseAddWatermark(document.isVibrateEnabled());
        entity.setUseRemoveWatermark(document.isBeepEnabled());
        entity.setUseAutoEraser(document.isContinuousScan());
        entity.setPassword(document.getHeight());

        return entity;
    }

    /**
     * Reverses toPojo field by field, including the boolean pairs: vibrateEnabled goes to
     * useAddWatermark and beepEnabled to useRemoveWatermark, in both directions. A null pojo gives
     * null, so insert and update pass null on to the DAO.
     */
    public ScanConfig toEntity(ScannerDocumentPojo pojo) {
        if (pojo == null) {
            Logger.warn("convertPojo2Domain scannerDocumentPojo is null>error!");
            return null;
        }
        ScanConfig doc = new ScanConfig();
        doc.setAppVersion(pojo.getIdentifier());
        doc.setTheme(pojo.getTitle());
        doc.setScanSpeed(pojo.getCreateTime());
        doc.setStartTime(pojo.getUpdateTime());
        doc.setEndTime(pojo.getPages());
        doc.setWidth(pojo.getFolderId());
        doc.setDeviceId(pojo.getFolderIdStr());
        doc.setFps(pojo.getPdfImgSizeType());
        doc.setImageDir(pojo.getRawAbsPath());
        doc.setLanguage(pojo.getRawAbsPathName());
        doc.setScanMode(pojo.getDeleteFlag());
        doc.setCameraId(pojo.getTitleSpell());
        doc.setRetryCount(pojo.getProjectType());
        doc.setFlashOn(pojo.isPreview());
        doc.setBeepEnabled(pojo.isUseRemoveWatermark());
        doc.setVibrateEnabled(pojo.isUseAddWatermark());
        doc.setContinuousScan(pojo.isUseAutoEraser());
        doc.setHeight(pojo.getPassword());
        return doc;
    }


    /**
     * pageType 2 calls getByAccountPage and 3 calls getPageByAccount, both with (id, assistMode,
     * totalPages). Any other type queries nothing and returns null. An empty result also gives
     * null after logging a warning.
     */
    public List<ScannerDocumentPojo> queryPageByType(String id, int assistMode, int pageType, int totalPages) {
        List<ScanConfig> domains = new ArrayList<>();

        if (pageType == 2) {
            domains = BizLocator.getDocDao().getByAccountPage(id, assistMode, totalPages);
        } else if (pageType == 3) {
            domains = BizLocator.getDocDao().getPageByAccount(id, assistMode, totalPages);
        }
        if (CollectionUtils.isNotEmpty(domains)) {
            List<ScannerDocumentPojo> pojos = new ArrayList<>();
            for (ScanConfig domain : domains) {
                pojos.add(toPojo(domain));
            }
            return pojos;
        }
        Logger.warn("findByPage scannerDocumentList is null>error!");
        return null;
    }

    /**
     * pageNumber 0 calls getByAccountProjectAndStatus and 1 calls getMatchingPair with (id, time,
     * offset). Other values, or no rows, log a warning and return null.
     */
    public List<ScannerDocumentPojo> queryPageByCreateTime(String id, String time, int offset, int pageNumber) {
        List<ScanConfig> domains = new ArrayList<>();
        if (pageNumber == 0) {
            domains = BizLocator.getDocDao().getByAccountProjectAndStatus(id, time, offset);
        } else if (pageNumber == 1) {
            domains = BizLocator.getDocDao().getMatchingPair(id, time, offset);
        }
        if (CollectionUtils.isNotEmpty(domains)) {
            List<ScannerDocumentPojo> pojos = new ArrayList<>();
            for (ScanConfig domain : domains) {
                pojos.add(toPojo(domain));
            }
            return pojos;
        }
        Logger.warn("findByPage scannerDocumentList is null>error!");
        return null;
    }

}
