/*
 * Sets up the built-in help project on background threads. init first schedules deletion of the
 * project stored under "help-cn", then returns early if the help flag in AppConfigPrefs is already
 * set. Otherwise, and only when the phone language is zh-CN, it copies the help-cn-30 asset folder
 * into the project document root, inserts a matching document record, sets the flag and posts
 * HelpProjectCreatedEvent on EventBus. Each helper wraps any exception in RuntimeException, which
 * inside a bolts Task ends that task with an error instead of reaching the caller.
 */
package app.help;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;

import app.biz.BizLocator;
import account.AppConfigPrefs;
import app.file.FileUtils2;
import app.file.LocaleInfo;
import app.image3.ProjectDocHandler;

import java.io.File;
import java.util.concurrent.Callable;

import bolts.Task;

public class HelpDocImporter {

    private static void downloadHelp(final Context context) {
        Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // Runs on every init call, before the flag and language checks, on its own
                    // background task that init does not wait for.
                    ProjectDocHandler.deleteProject(context, "help-cn");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR);

    }

    public static void init(final Context context) {
        downloadHelp(context);
        if(AppConfigPrefs.isHelp30Project()) {
            return;
        }
        if (TextUtils.equals("zh-CN", LocaleInfo.getPhoneLanguage(context))) {
            // Copying comes before the insert, so if the copy throws, no record is inserted and
            // the flag stays unset, and the next init tries the whole setup again.
            Task.call(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    copyHelpFile(context, "help-cn-30");
                    createHelpProject(context, "help-cn-30");
                    // The flag is set only once the files and the record are in place.
                    AppConfigPrefs.setHelp30Project(true);
                    EventBus.getDefault().post(new HelpProjectCreatedEvent());
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
    }

    private static void createHelpProject(Context context, String projectId) {
        ScannerDocumentPojo pojo = new ScannerDocumentPojo();
        pojo.setIdentifier(projectId);
        pojo.setTitle(context.getResources().getString(R.string.help_project_name));
        // Creation and update times are stored in whole seconds since the epoch, not milliseconds.
        pojo.setCreateTime(System.currentTimeMillis() / 1000);
        pojo.setUpdateTime(System.currentTimeMillis() / 1000);
        // The page ids are a fixed comma-separated list of three; they are not read from the
        // copied files.
        pojo.setPages("1,2,3");
        pojo.setProjectType(0);
        pojo.setFolderId(0);
        try {
            BizLocator.getSyncBiz().insert(pojo);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void copyHelpFile(Context context, String assetProjectId) {
        try {
            File root = ProjectDocHandler.getProjectDocRootDir(context);
            // The asset folder is copied to a folder of the same name under the project root, so
            // the same string serves as asset name and as the identifier given to
            // createHelpProject.
            FileUtils2.replaceAssetsDir(context, assetProjectId,new File(root, assetProjectId).getAbsolutePath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
