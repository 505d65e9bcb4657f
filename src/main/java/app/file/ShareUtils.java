/*
 * Opens the system share chooser for plain text, adding a subject only when one is given.
 */
package app.file;

import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.StringUtils;
public final class ShareUtils {

    public static void shareText(Context context, String title, String content) {
        shareTextWithSubject(context, title, content, "");
    }

    public static void shareTextWithSubject(Context context, String title, String content, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // StringUtils.isEmpty also covers null, so shareText's empty subject adds no extra.
        if (!StringUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, title);
        // FLAG_ACTIVITY_NEW_TASK on the chooser lets this start from a non-Activity context such
        // as the application.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
