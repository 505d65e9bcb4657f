/*
 * Declares the persistence operations on UserSession records, with lookup and deletion keyed by
 * audio_id.
 */
package dao;

import app.userdata.UserSession;

import java.util.List;

public interface  RecordDao{
    List<UserSession> getAll();//查询所有记录

    int update(UserSession record);

    long insert(UserSession record);

    UserSession findByAudioId(String audio_id);//通过audio_id查询记录

    int deleteByAudioId(String audio_id);
}
