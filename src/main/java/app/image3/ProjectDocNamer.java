/*
 * Builds a default document title from a given name, or the app name, and a formatted timestamp.
 */
package app.image3;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;

import app.file.DateUtil;

/**
 * 生成默认文档标题
 */
public class ProjectDocNamer {

    /**
     * 根据时间戳构造默认的文档标题。
     * 标题构成有几部分组成：入参的标题 + 时间；
     * 如果某个特定的参数为空使用app名称代替
     *
     * @param context 上下文
     * @param timeStamp 时间戳
     */
    public static String buildDocName(Context context, long timeStamp, String docName) {
        // The format string follows the device's 24-hour setting, so one timestamp can render
        // differently on different devices.
        String defaultDateNameFormat = context.getString((DateUtil.is24HourFormat(context)) ?
                R.string.format_project_doc_name_time_24
                : R.string.format_project_doc_name_time_12);
        String currentTime = DateUtil.formatTimestamp(defaultDateNameFormat, timeStamp);
        if (TextUtils.isEmpty(docName)) {
            docName = BaseApplication.getInstance().getResources().getString(R.string.app_name);
        }
        // A single space joins the parts: the name "Invoice" gives "Invoice " followed by the
        // formatted time.
        return new StringBuilder().append(docName).append(" ").append(currentTime).toString();
    }

}
