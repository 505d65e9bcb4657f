/*
 * Declares the storage contract for ScanRecord entries. It covers single inserts and updates,
 * lookup and deletion by identifier, and listings scoped by folder key or delete flag. Paging
 * comes in two forms: offset pages sorted by title, and pages positioned by creation and update
 * time values. There are also counts per folder, for trash, and overall.
 */
package app.project;

import app.model.ScanRecord;

import java.util.List;

public interface ProjectRepository {
  void insert(ScanRecord record);

  void update(ScanRecord record);

  String findIdentifier(String identifier);

  List<ScanRecord> getAll();

  List<ScanRecord> getByFolder(String folderKey);

  List<ScanRecord> getActiveByFolder(String folderKey);

  List<ScanRecord> getRecentByFolder(String folderKey);

  List<ScanRecord> getByDeleteFlag(int deleteFlag);

  int deleteById(String identifier);

  ScanRecord getById(String id);

  List<ScanRecord> getPageByFolderTitleDesc(String folderKey, int limit, int offset);

  List<ScanRecord> getPageByFolderTitleAsc(String folderKey, int limit, int offset);

  List<ScanRecord> getOlderPage(
      String folderKey, String defaultCreateTime, int pageSize);

  List<ScanRecord> getNewerPage(
      String folderKey, String defaultCreateTime, int pageSize);

  List<ScanRecord> getPreviousPage(
      String folderKey, String lastCreateTime, String lastUpdateTime, int pageSize);

  List<ScanRecord> getNextPage(String folderKey, String lastCreateTime, String lastUpdateTime, int pageSize);

  long countByFolder(String folderKey);

  long countTrash();

  long count();
}
