/*
 * Hands out the audio record DAO from the application-wide AudioDatabase and new LocalRecordStore
 * data sources. Every member is static, and the private constructor leaves INSTANCE as the only
 * object.
 */
package audio.source;

import com.ellevik.scannerhd.audio.db.AudioDatabase;
import com.ellevik.scannerhd.core.base.BaseApplication;

import dao.RecordDao;
import local.LocalRecordStore;
import datasource.AudioDataSource;

public final class AudioDataSourceProvider {

    public static final AudioDataSourceProvider INSTANCE = new AudioDataSourceProvider();

    private static AudioDatabase getDatabase() {
        return AudioDatabase.getInstance(BaseApplication.getInstance());
    }

    public static RecordDao getAudioDirectoryDao() {
        AudioDatabase db = getDatabase();
        // Returns null instead of throwing when AudioDatabase.getInstance gives no database.
        return db != null ? db.getRecordDao() : null;
    }

    public static AudioDataSource createDataSource() {
        return new LocalRecordStore();
    }

    private AudioDataSourceProvider() {}
}
