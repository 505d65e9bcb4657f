/*
 * Persists the Drive file id and the account email in one private SharedPreferences file, under
 * one key each. Getters return null when nothing was saved. Saves use apply, so they are written
 * to disk asynchronously, while later reads in the same process already see the new value.
 */
package drive;

import android.content.Context;
import android.content.SharedPreferences;

public class DriveFilePrefs {

    public static void saveFileId(final Context context, final String fileId){
        SharedPreferences sp = context.getSharedPreferences("google-drive-data-scan", Context.MODE_PRIVATE);
        sp.edit().putString("file_id", fileId).apply();
    }

    public static String getEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences("google-drive-data-scan", Context.MODE_PRIVATE);
        return sp.getString("email", null);
    }

    public static String getFileId(Context context){
        SharedPreferences sp = context.getSharedPreferences("google-drive-data-scan", Context.MODE_PRIVATE);
        return sp.getString("file_id", null);
    }

    public static void saveEmail(Context context, String email) {
        SharedPreferences sp = context.getSharedPreferences("google-drive-data-scan", Context.MODE_PRIVATE);
        sp.edit().putString("email", email).apply();
    }
}
