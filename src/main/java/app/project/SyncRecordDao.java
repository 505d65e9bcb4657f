/*
 * Declares the data-access contract for ScanConfig records: single-record insert and update, and
 * lookups by account, project, folder, type, status or name. It also covers limit-and-offset
 * pages, reads that take order strings and a limit, pending records, counts, the list of all
 * names, and deletion by account, which returns an int.
 */
package app.project;

import app.model.ScanConfig;

import java.util.List;

public interface SyncRecordDao {

    void insert(ScanConfig record);

    void update(ScanConfig record);

    List<ScanConfig> getByAccountProjectAndStatus(String account, String project, int status);

    List<ScanConfig> getByAccount(String account);

    List<ScanConfig> getByType(int type);

    List<ScanConfig> getByStatus(int status);

    List<ScanConfig> getByProject(String project);

    List<ScanConfig> getByFolder(String folder);

    List<ScanConfig> getAll();

    List<String> getAllNames();

    ScanConfig getByName(String name);

    long count();

    long countByProject(String account);

    List<ScanConfig> getPageByAccount(String account, int limit, int offset);

    long countAll();

    List<ScanConfig> getByAccountPage(String account, int limit, int offset);

    List<ScanConfig> getMatching(String account, String order, String direction, int limit);

    List<ScanConfig> getMatchingPair(String account, String order, int limit);

    List<ScanConfig> getPending();

    int deleteByAccount(String account);

    List<ScanConfig> getMatchingPage(String account, String order, String direction, int limit);
}
