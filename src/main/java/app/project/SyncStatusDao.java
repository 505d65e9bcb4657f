/*
 * Declares reads, writes and deletes of UserProfile rows addressed by account and project ID; each
 * delete returns an int, and getByAccountAndProject yields one record rather than a list.
 */
package app.project;

import app.model.UserProfile;

import java.util.List;

public interface SyncStatusDao {

    /** 通过工程ID删除记录 */
    int deleteByProjectId(String projectId);

    /** 通过账号删除记录 */
    int deleteByAccount(String account);

    /** 通过账号和工程ID删除记录 */
    int deleteByAccountAndProject(String account, String projectId);

    /** 通过账号查询所有同步记录 */
    List<UserProfile> getByAccount(String account);

    /** 通过账号和工程ID查询同步状态 */
    UserProfile getByAccountAndProject(String account, String projectId);

    /** 通过账号和状态查询 */
    List<UserProfile> getByAccountAndStatus(String account, int status);

    /** 更新同步状态 */
    void update(UserProfile status);

    /** 插入同步状态（存在则替换） */
    void insert(UserProfile status);
}
