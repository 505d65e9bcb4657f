/*
 * Runs the share sheet for scanned documents, recognised text, single files, folders and
 * translations. An entry call (share2 for a bottom sheet, shareWithView for a view embedded in a
 * parent) resets the session fields, fills them from the option, queries the share platforms and
 * then builds or refreshes a CommonFileShareDialog. When the user taps a platform, the dialog
 * listener stores the platform, format and password, reports analytics and checks VIP and login
 * before shareToDest routes to a cloud upload or link, the album, email, a zip, PDF, TXT, Word or
 * Excel export. Exports run on the Bolts background executor and resume on the UI executor, and
 * most paths end in dispatchShare, which hands the files to a system save, email, a share plugin
 * or ThirdPartyShareHelper. The fields form one mutable session: later steps read what earlier
 * steps stored, so a platform must be selected before shareToDest or any export callback runs.
 */
package share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.FileUtils;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.synccloud.BatchSyncTask;
import com.ellevik.scannerhd.cloud.synccloud.CloudLinkDispatcher;
import com.ellevik.scannerhd.cloud.synccloud.SyncStatusCache;
import com.ellevik.scannerhd.cloud.user.bean.CloudShareLinkInfo;
import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDirPojo;
import com.ellevik.scannerhd.scanner.data.project.database.pojo.ScannerDocumentPojo;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.share.entity.SharePlatform;
import com.ellevik.scannerhd.scanner.view.LoginDialogNew;
import com.ellevik.scannerhd.scanner.vp.ocrresult.commonocr.CommonOcrActivity;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import user.UserManager;
import analytics.labels.AnalysisManager;
import analytics.labels.ReportLabels;
import analytics.labels.ShareChannelNames;
import callback.ErrorResultCallback;
import callback.ListCallback;
import callback.ResultCallback;
import callback.Callback;
import account.AppConfigPrefs;
import account.UserConfigPrefs;
import app.docs.callback.DocDetailListener;
import document.DocItem;
import document.DocRow;
import ui.ProjectEditCache;
import app.share.FileShareManager;
import app.importsource.ImportSource;
import listener.TaskCallback;
import listener.DialogCallback;
import listener.ResultHandler;
import logging.Logger;
import app.editor.filter.SaveNoticeDialog;
import app.pageedit.PageStateContract;
import app.pdf.PdfCreator;
import app.pdf.TextFileWriter;
import prefs.DefaultButtonStore;
import app.image3.ProjectDirHelper;
import app.image3.ProjectDocHandler;
import app.export.ProjectRepository;
import app.ocr.result.SaveDirDialogHelper;
import share2.CommonFileShareDialog;
import app.share3.ShareHelper;
import app.share3.ShareCallback;
import app.share3.ShareHelperFactory;
import sysconfig.SystemConfigManager;
import bolts.Task;
import bolts.Continuation;
import ui.dialog.Toaster;
import analytics.storage.Analytics;
import util.ValueConverter;
import app.file.AppDirs;
import app.file.CollectionUtils;
import app.file.FileNames;
import app.file.LocaleInfo;
import ui.visibility.DefaultViewVisibilityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One instance serves many shares in turn: each entry point overwrites the session fields, and
 * async callbacks read fields such as shareTitle and selectedPlatform when they fire, not when the
 * export started.
 */
public class SharePresenter {

  /**
   * Final and set only in the constructor, so isViewAttached gives the same answer for the whole
   * life of the presenter; every guarded view call depends on it.
   */
  private final CloudShareView view;

  private final Activity activity;
  /**
   * Built lazily by showShareDialog or loadNestedShareView once the platform query returns, and
   * null before that, which is why the public methods check it. The nested path and the
   * format-change path reuse it instead of building a new one.
   */
  private CommonFileShareDialog shareDialog;
  /**
   * Starts as the option's title in resetShareState and is replaced by onRename. It becomes the
   * file name for TXT and PDF exports and the base name for the Word and Excel files.
   */
  private String shareTitle;
  /**
   * Documents in the current share. It is null for folder and single-file shares, because
   * resetShareState clears it and those entry points never set it. Its first element supplies the
   * password (getSharePassword) and, in several paths, the shared title.
   */
  private List<ProjectDocDetail> projectDocDetails;
  /**
   * Taken from option.isShowDialog by the single-page and translation entries; when true it turns
   * off needLoadFile and hasCrop in the platform queries.
   */
  private boolean isSinglePage = false;
  /**
   * Recognised text for result shares, written out by shareTxt as a text file or by
   * createPdfAndShare as a PDF.
   */
  private String resultContent;
  /**
   * Existing file path taken from the option's extra text in single-file shares; shareToDest case
   * 1 shares this path directly instead of building a PDF.
   */
  private String singleFilePath;
  /**
   * Folder being shared. The zip, email and folder-PDF paths reload its documents through
   * ProjectRepository.
   */
  private ScannerDirPojo scannerDir;

  //是否为文件夹分享
  private boolean isDirShare = false;

  //文件夹分享时用户输入的密码
  private String dirSharePassword;

  /**
   * 0 for project, folder, single-page and translation shares, 1 for recognised-text results, 2
   * for single files. It is passed to the dialog layout, and shareToDest case 1 uses value 2 to
   * share the existing file. resetShareState does not clear it, so every entry point must assign
   * it.
   */
  private int shareKind = 0;

  /**
   * Read only while a dialog is being set up, so it must be set before share2 or shareWithView to
   * show as the dialog title.
   */
  private String extraTag;

  //1：普通结果图片，2：翻译结果图片
  private int ocrType = 1;

  //是否为识别文字结果分享
  private boolean isTextResult = false;

  /**
   * Selected format index. checkDocFile treats 2 as Word and 3 as Excel. Value 0 makes the
   * analytics report jpg or txt and makes hasMultiImg depend on the page count; any other value
   * reports pdf. It survives resetShareState, and each entry assigns it from readSavedShareType or
   * the option's index.
   */
  private int resultType = 0;

  /**
   * Option's source path, reported as the "from" value in reportShareClick.
   */
  private String sourceName;

  /**
   * False only for single-file shares. It hides the dialog's format selector through
   * setFormatVisible.
   */
  private boolean showCopyOption = true;
  /**
   * Format button active when the platform was tapped. The switch in shareToDest uses 0 for images
   * or text, 1 for PDF or an existing file, 2 for Word and 3 for Excel.
   */
  private int selectedButtonType;

  /**
   * Set only when a platform that needs login is tapped while the user is logged out.
   * loginSuccessResume clears it and resumes shareToDest exactly once.
   */
  private boolean hasPendingLoginShare = false;

  /**
   * Platform tapped in the dialog. dispatchShare, shareTxt, the PDF callbacks and the Word/Excel
   * paths read it later, so it has to be assigned before shareToDest starts any export.
   */
  private SharePlatform selectedPlatform;

  //选中平台的分享类型索引
  private int selectedShareTypeIndex;
  /**
   * Page identifier used for the analytics source labels and passed on to CommonOcrActivity.
   */
  private int entrySource;

  /**
   * Called when the dialog's folder entry is clicked, from both the bottom-sheet listener and the
   * nested listener.
   */
  private DismissListener dismissListener;

  /**
   * Doubles as the analytics event name in reportShareClick. resetShareState restores "shareFile",
   * and shareResult2 switches it to "shareOcr"; only "shareFile" adds the page count to the
   * report.
   */
  private String shareMode = "shareFile";

  /**
   * Set by canSelectFormat so that the next showShareDialog call reuses the open dialog and only
   * swaps its platform list and password instead of building a new one. showShareDialog clears it.
   */
  private boolean pendingRefresh = false;

  /**
   * The Activity is the context for dialogs, exports, toasts and the activities started here.
   */
  public SharePresenter(Activity activity, CloudShareView view, int entrySource) {
    this.activity = activity;
    this.view = view;
    this.entrySource = entrySource;
  }

  /**
   * 通过系统分享文件列表
   */
  private void shareFileList(List<DocItem> docItems) {
    //保存文件
    FileShareManager.getInstance().saveFilesToSystem(activity, docItems, 1, new ResultHandler() {
      @Override
      public void onResult(ImportSource source) {
        // Called after the files are saved. A null source still opens the save-location dialog,
        // with an empty title shown first.
        if (!isViewAttached()) {
          return;
        }
        hideLoading();
        String title = source != null ? source.getTitle() : "";
        view.showPasswordError(title);
        SaveDirDialogHelper saveDirDialogHelper = new SaveDirDialogHelper(source, activity);
        saveDirDialogHelper.showSaveDirDialog();
      }
    });
  }

  /**
   * Builds the shareToApp analytics event. For example, resultType 1 with a WeChat-type platform
   * gives type "pdf" plus the selected project's paper-size label, while resultType 0 on a text
   * result gives type "txt" with an empty pageType.
   */
  private void reportShareEvent(SharePlatform sharePlatform) {
    Map<String, Object> params = new HashMap<>();
    params.put("source", ReportLabels.pageName(entrySource));
    String type;
    String pageType;
    if (resultType == 0) {
      pageType = "";
      type = isTextResult ? "txt" : "jpg";
    } else {
      // Reads the dialog's selected project. This is only reached from the dialog listeners, where
      // shareDialog already exists.
      pageType = ReportLabels.paperSizeLabel(shareDialog.getSelectedProject());
      type = "pdf";
    }
    if ("excel".equals(shareMode)) {
      type = "excel";
    }
    params.put("type", type);
    params.put("pageType", pageType);
    params.put("to", ReportLabels.sharePlatformLabel(sharePlatform));
    Analytics.trackEvent("scannerHD_psc_global_global_shareToApp", params);
  }

  /**
   * 分享文件夹
   */
  private void shareDir2(OcrOptionFactory.OcrOption ocrOption) {
    if (ocrOption == null) {
      Logger.error("shareDir() option is null>error!");
      return;
    }
    scannerDir = ocrOption.getDir();
    // Folder mode is turned on from option.isSelectable; projectDocDetails stays null from the
    // reset, so the folder's documents are loaded later from scannerDir.
    isDirShare = ocrOption.isSelectable();
    shareKind = 0;
    resultType = readSavedShareType("key_share_dir");
    //设置分享的数据、分享的Key、分享每次的标题内容
    fetchSharePlatforms("key_share_dir");
  }

  /**
   * 以文件形式分享
   * 分享一个压缩文件
   */
  private void shareDocsAsZip(final List<ProjectDocDetail> projectList,
      final ScannerDirPojo dirPojo) {

    // Passing true makes loadDocsAsync ignore projectList and reload the documents from dirPojo on
    // the background executor. The spinner it shows is hidden here only when nothing loads;
    // otherwise shareZipFile takes over the loading state.
    Task<List<ProjectDocDetail>> task = loadDocsAsync(projectList, dirPojo, true);
    task.continueWith(new Continuation<List<ProjectDocDetail>, Void>() {
      @Override
      public Void then(Task<List<ProjectDocDetail>> task) {
        List<ProjectDocDetail> projectList = task.getResult();
        if (CollectionUtils.isNotEmpty(projectList)) {
          List<DocRow> docRows = DocRow.Factory.fromDetails(projectList, false, ocrType);
          shareZipFile(docRows, dirPojo);
        } else {
          hideLoading();
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Exports the rows and folder to a zip on the background executor, then hands the file to the
   * system save flow on the UI executor. The ResultHandler then shows the save-location dialog, in
   * the same way as shareFileList.
   */
  private void shareZipFile(final List<DocRow> docRows, final ScannerDirPojo dirPojo) {
    showLoading();
    Task.call(new Callable<File>() {
      @Override
      public File call() throws IOException {
        return ProjectDirHelper.exportProjectZip(activity, dirPojo, docRows);
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<File, Void>() {
      @Override
      public Void then(Task<File> task) {
        // Hidden before the result is checked, so the spinner clears whether the export succeeded
        // or failed.
        hideLoading();
        File result = task.getResult();
        // If exportProjectZip throws, the task is faulted and holds no result, so no existing file
        // is found and nothing is saved.
        if (FileUtils.isFileExists(result)) {
          FileShareManager.getInstance().saveFileToSystem(activity, result.getAbsolutePath(),
              result.getName(), 4, new ResultHandler() {
                @Override
                public void onResult(ImportSource source) {
                  if (!isViewAttached()) {
                    return;
                  }
                  String title = source != null ? source.getTitle() : "";
                  view.showPasswordError(title);
                  SaveDirDialogHelper saveDirDialogHelper = new SaveDirDialogHelper(
                      source,
                      activity);
                  saveDirDialogHelper.showSaveDirDialog();
                }
              });
        }

        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Final routing step for prepared files, chosen by the platform's package name: "system_file"
   * saves them (as a zip for folders), "system_email" mails them, and other platforms go through a
   * zip-capable plugin or ThirdPartyShareHelper.
   */
  private void dispatchShare(final String projectName, final List<DocItem> fileList, int shareItem,
      final boolean hasWatermark) {
    //通过系统文件分享
    if ("system_file".equals(selectedPlatform.getPackageName())) {
      if (isDirShare) {
        //保存为zip文档
        List<DocRow> rows = DocRow.Factory.fromItems(fileList, hasWatermark);
        shareZipFile(rows, scannerDir);
      } else {
        //保存文档列表到系统
        shareFileList(fileList);
      }
    } else if ("system_email".equals(selectedPlatform.getPackageName())) {
      List<DocRow> rows = DocRow.Factory.fromItems(fileList, hasWatermark);
      shareToMail(rows, scannerDir, isDirShare);
    } else {
      // && binds tighter than ||. For example, three non-folder files on a platform that needs the
      // zip check go to shareWithPlugin, one such file goes to shareWithFileList, and any folder
      // share takes the branch whatever the count.
      if (CollectionUtils.size(fileList) > 1 && selectedPlatform.isNeedCheckToUseZip()
          || isDirShare) {
        if (isDirShare) {
          // 文件夹，分享压缩文件
          List<DocRow> rows = DocRow.Factory.fromItems(fileList, true);
          shareToThirdParty(activity, projectName, rows, "", selectedPlatform.getmShareTypeIndex(),
              scannerDir, isDirShare);
        } else {
          shareWithPlugin(activity, shareItem, fileList);
        }
      } else {
        //单个文件
        shareWithFileList(projectName, fileList, shareItem, hasWatermark, scannerDir, isDirShare);
      }
    }
  }

  /**
   * 不使用分享插件形式直接调用分享接口
   *
   * @param projectName 分享的文件标题
   * @param fileList 分享的文件列表
   * @param shareItem 第几个分享item分享项
   * @param hasWatermark 是否具备水印
   */
  private void shareWithFileList(String projectName, List<DocItem> fileList, int shareItem,
      boolean hasWatermark, ScannerDirPojo dirPojo, boolean isDir) {
    // Converts the items to rows with the caller's watermark flag and sends them straight to
    // ThirdPartyShareHelper, with no zip or plugin step.
    List<DocRow> docRows = DocRow.Factory.fromItems(fileList, hasWatermark);
    shareToThirdParty(activity, projectName, docRows, "", shareItem, dirPojo, isDir);
  }

  /**
   * 分享文件到系统相册
   */
  private void shareImagesToAlbum(Activity activity, List<DocRow> docRows, String title) {
    // Saves the rows as images to the system album through FileShareManager. On success the
    // first-save notice is offered, and the view's onShareDeleted runs only when
    // showFirstSaveNotice returns false; on failure the view gets onLinkExpired.
    showLoading();
    FileShareManager.getInstance().shareAlbumImages(activity, docRows, title, new TaskCallback() {
      @Override
      public void onSuccess() {
        hideLoading();
        Logger.debug("shareImagesToAlbum:shareSuccess");
        if (!isViewAttached()) {
          return;
        }
        if (!new SaveNoticeDialog().showFirstSaveNotice(SharePresenter.this.activity)) {
          if (isViewAttached()) {
            view.onShareDeleted();
          }
        }
      }

      @Override
      public void onFailure(String errMsg) {
        hideLoading();
        Logger.debug("shareImagesToAlbum:errMsg == " + errMsg);
        if (!isViewAttached()) {
          return;
        }
        view.onLinkExpired();
      }
    });
  }

  /**
   * 邮箱分享
   */
  private void shareByEmail(final List<ProjectDocDetail> projectList, final ScannerDirPojo dirPojo,
      final boolean hasWatermark) {
    // Despite its name, the hasWatermark flag decides whether loadDocsAsync reloads the documents
    // from the folder; shareToDest passes isDirShare. The same flag is then forwarded to
    // shareToMail.
    Task<List<ProjectDocDetail>> task = loadDocsAsync(projectList, dirPojo, hasWatermark);
    task.continueWith(new Continuation<List<ProjectDocDetail>, Void>() {
      @Override
      public Void then(Task<List<ProjectDocDetail>> task) {
        List<ProjectDocDetail> projectList = task.getResult();
        if (CollectionUtils.isNotEmpty(projectList)) {
          List<DocRow> docRows = DocRow.Factory.fromDetails(projectList, false, ocrType);
          shareToMail(docRows, dirPojo, hasWatermark);
        } else {
          hideLoading();
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * 以文件形式分享
   */
  private void shareProjectDocs(final List<ProjectDocDetail> projectList, final ScannerDirPojo dirPojo,
      final boolean hasWatermark) {
    // Loads the documents (from the folder when the flag is true), then shares them as files
    // through ThirdPartyShareHelper under the selected platform's share type.
    Task<List<ProjectDocDetail>> task = loadDocsAsync(projectList, dirPojo, hasWatermark);
    task.continueWith(new Continuation<List<ProjectDocDetail>, Void>() {
      @Override
      public Void then(Task<List<ProjectDocDetail>> task) {
        List<ProjectDocDetail> projectList = task.getResult();
        if (CollectionUtils.isNotEmpty(projectList)) {
          String title;
          // The flag is isDirShare from shareToDest, so folder shares are titled after the folder
          // and other shares after their first document.
          if (hasWatermark) {
            //文件夹的名字
            title = dirPojo.getTitle();
          } else {
            title = projectList.get(0).getTitle();
          }
          List<DocRow> docRows = DocRow.Factory.fromDetails(projectList, false, ocrType);
          shareToThirdParty(activity, title, docRows, "",
              selectedPlatform.getmShareTypeIndex(), dirPojo, hasWatermark);
        } else {
          hideLoading();
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * 第三方插件分享项目列表
   */
  private void shareWithZipPlugin(Context context, int shareType,
      List<ProjectDocDetail> docDetailList) {
    // Used when a zip-check platform would receive more than nine pages. The helper is chosen by
    // share type, and the documents are passed in as a list rather than as exported rows.
    showProgressIfNeeded(shareType);
    ShareHelper shareHelper = ShareHelperFactory.create(shareType);
    if (shareHelper == null) {
      return;
    }
    showLoading();
    shareHelper.shareDocs(context, docDetailList, new ShareCallback() {
      @Override
      public void onSuccess() {
        if (!isViewAttached()) {
          return;
        }
        hideLoading();
        view.onShareCancelled();
      }

      @Override
      public void onFailure() {
        if (!isViewAttached()) {
          return;
        }
        hideLoading();
        view.onRefresh();
      }
    });
  }

  /**
   * 通过分享插件进行分享
   */
  private void shareWithPlugin(Context context, int shareType, List<DocItem> docItems) {
    // Same plugin flow as shareWithZipPlugin, but for already exported DocItems and without
    // showing the spinner first.
    showProgressIfNeeded(shareType);
    //初始化分享Helper类
    ShareHelper shareHelper = ShareHelperFactory.create(shareType);
    if (shareHelper == null) {
      return;
    }
    shareHelper.shareFiles(context, docItems, new ShareCallback() {
      @Override
      public void onSuccess() {
        if (!isViewAttached()) {
          return;
        }
        hideLoading();
        view.onShareCancelled();
      }

      @Override
      public void onFailure() {
        if (!isViewAttached()) {
          return;
        }
        hideLoading();
        view.onRefresh();
      }
    });
  }

  /**
   * 点击分享项目
   */
  private void shareProject2(OcrOptionFactory.OcrOption ocrOption) {
    // Loads the project list and format through initProjectShare, which honours an explicit format
    // index from the option before falling back to the saved default.
    if (ocrOption == null) {
      Logger.error("shareProject() option is null>error!");
      return;
    }
    //初始化分享数据到变量中
    initProjectShare(ocrOption);
    //设置分享的数据、分享的Key、分享每次的标题内容
    fetchSharePlatforms("key_share_project");
  }

  /**
   * 点击分享识别结果
   */
  private void shareResult2(OcrOptionFactory.OcrOption option) {
    if (option == null) {
      Logger.error("shareResult() option is null>error!");
      return;
    }
    // Wraps the single detail in a fresh list so that countPages and getSharePassword work on it.
    // The text itself goes to resultContent.
    projectDocDetails = new ArrayList<>();
    projectDocDetails.add(option.getDetail());
    resultContent = option.getExtraText();
    isTextResult = true;
    shareKind = 1;
    resultType = readSavedShareType("key_share_result");
    // Switching shareMode changes the analytics event name and drops the page count from
    // reportShareClick.
    shareMode = "shareOcr";
    //设置分享的数据、分享的Key、分享每次的标题内容
    fetchSharePlatforms("key_share_result");
  }

  /**
   * 点击单个文档进行分享
   */
  private void shareSingleFile2(OcrOptionFactory.OcrOption option) {
    if (option == null) {
      Logger.error("shareSingleFile() option is null>error!");
      return;
    }
    // projectDocDetails stays null, so countPages returns 1 and the single-file default format is
    // 1 from readSavedShareType.
    singleFilePath = option.getExtraText();
    showCopyOption = false;
    shareKind = 2;
    resultType = readSavedShareType("key_share_single_file");
    //设置分享的数据、分享的Key、分享每次的标题内容
    fetchSharePlatforms("key_share_single_file");
  }

  /**
   * 单页进行分享：对单个文档中只有一页的特殊处理
   */
  private void shareSingleProjectSinglePage2(OcrOptionFactory.OcrOption option) {
    if (option == null) {
      Logger.error("shareSingleProjectSinglePage() option is null>error!");
      return;
    }
    // A single detail in a fresh list, as in shareResult2, but with kind 0 so the dialog offers
    // the document formats.
    projectDocDetails = new ArrayList<>();
    projectDocDetails.add(option.getDetail());
    isSinglePage = option.isShowDialog();
    shareKind = 0;
    resultType = readSavedShareType("key_share_single_project_single_page");
    //设置分享的数据、分享的Key、分享每次的标题内容
    fetchSharePlatforms("key_share_single_project_single_page");
  }

  /**
   * Only for WeChat-type shares: 2000 ms later it shows the loading state on the UI executor. This
   * happens whether or not the share has already finished.
   */
  private void showProgressIfNeeded(int shareType) {
    if (!ThirdPartyShareHelper.isWeChatType(shareType)) {
      return;
    }
    Task.delay(2000L).continueWith(new Continuation<Void, Object>() {
      @Override
      public Object then(Task<Void> task) {
        if (isViewAttached()) {
          view.showLoading();
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * 分享到目的地（同步到云盘或分享文件）
   */
  private void shareToDest() {
    // Does nothing until a platform has been selected.
    if (selectedPlatform == null) {
      Logger.debug("shareToDest->mShareDataModel is null>error!");
      return;
    }
    File shareDir = AppDirs.getShareDir(BaseApplication.getInstance());
    // Every file in the app's share directory is deleted before each share, so files from earlier
    // exports never mix into this one and each path regenerates what it needs.
    FileUtils.deleteAllInDir(shareDir);

    //官方云盘：多个文档上传，单个文档生成分享链接
    if ("official_cloud_disk".equals(selectedPlatform.getPackageName())) {
      // The official cloud disk uploads everything when there is more than one document, for
      // example two documents are batch-synced. With zero or one document it goes to shareLink,
      // which reads the first document.
      if (CollectionUtils.size(projectDocDetails) > 1) {
        uploadToCloudAndShare();
      } else {
        shareLink();
      }
    } else {
      //分享
      switch (selectedButtonType) {
        //结果项分享
        case 0: {
          if (isTextResult) {
            //分享文字结果
            shareTxt();
          } else if (CollectionUtils.isNotEmpty(projectDocDetails) || isDirShare) {
            //分享到系统相册
            if ("system_album".equals(selectedPlatform.getPackageName())) {
              List<DocRow> docRows = DocRow.Factory.fromDetails(projectDocDetails, false, ocrType);
              shareImagesToAlbum(activity, docRows, projectDocDetails.get(0).getTitle());
            } else if ("system_email".equals(selectedPlatform.getPackageName())) {
              shareByEmail(projectDocDetails, scannerDir, isDirShare);
            }  //针对多图进行压缩分享
            else if (selectedPlatform.isNeedCheckToUseZip() && countPages() > 9) {
              shareWithZipPlugin(activity, selectedPlatform.getmShareTypeIndex(), projectDocDetails);
            } else if ("system_file".equals(selectedPlatform.getPackageName())
                && isDirShare) {
              shareDocsAsZip(projectDocDetails, scannerDir);
            } else {
              shareProjectDocs(projectDocDetails, scannerDir, isDirShare);
            }
          } else {
            Logger.debug("shareToDest:mProjectDocDetailList is null>error!");
          }
          break;
        }
        case 1: {
          // A PDF is built for every share except a non-folder single-file share (kind 2), which
          // shares singleFilePath under shareTitle as-is.
          if (isDirShare || shareKind != 2) {
            createPdfAndShare();
          } else {
            //分享单个文件
            DocItem item = new DocItem(singleFilePath, shareTitle);
            List<DocItem> docItems = new ArrayList<>();
            docItems.add(item);
            dispatchShare(shareTitle, docItems, selectedPlatform.getmShareTypeIndex(), true);
          }
          break;
        }
        case 2: {
          shareWordFile();
          break;
        }
        case 3: {
          //excel
          shareExcelFile();
          break;
        }
        default:
          break;
      }
    }
  }

  /**
   * 邮箱分享到第三方，将所有的文档全部分享到邮箱
   */
  private void shareToMail(List<DocRow> docRows, ScannerDirPojo dirPojo, boolean hasWatermark) {
    // Both outcomes only hide the loading state. The mail text comes from projectDocDetails, not
    // from the rows, so it stays null-driven for folder shares.
    DialogCallback dialogCallback = new DialogCallback() {
      @Override
      public void onSuccess() {
        hideLoading();
      }

      @Override
      public void onFailure(String errMsg) {
        Logger.debug("shareToMailFail errMsg == " + errMsg);
        hideLoading();
      }
    };
    FileShareManager.getInstance().shareByEmail(activity, docRows, dirPojo, hasWatermark,
        getShareTextForDocs(projectDocDetails), dialogCallback);
  }

  /**
   * 判断当前doc类型的文件是否存在，不存在就进入文档处理模块，存在就不处理
   * @param type 分享格式
   */
  private boolean checkDocFile(int type) {
    // Returns whether the Word (2) or Excel (3) file of the single document already exists. When
    // it does not, the conversion flow is started and false is returned so the dialog keeps its
    // previous format. Zero or several documents return false without converting, and every other
    // format returns true.
    if (type == 2 || type == 3) {
      // This local shadows the ocrType field and means the conversion kind passed to
      // ensureOfficeFile: 1 for Word and 2 for Excel, so 3 maps to 2.
      int ocrType = type == 3 ? 2 : 1;
      boolean exist = false;
      if (CollectionUtils.size(projectDocDetails) == 1) {
        ProjectDocDetail detail = projectDocDetails.get(0);
        if (detail != null) {
          try {
            File file;
            if (type == 2) {
              file = ProjectDocHandler.getProjectWordFile(activity, detail.getIdentifier());
            } else if (type == 3) {
              file = ProjectDocHandler.getProjectExcelFile(activity, detail.getIdentifier());
            } else {
              file = null;
            }
            exist = file != null && file.exists();
            if (!exist) {
              ensureOfficeFile(ocrType, detail.getIdentifier());
            }
          } catch (Exception e) {
            exist = false;
            ensureOfficeFile(ocrType, detail.getIdentifier());
          }
        }
      }
      return exist;
    }
    return true;
  }

  /**
   * 分享到第三方
   */
  private void shareToThirdParty(final Context context, String projectName,
      List<DocRow> docRows, String text, final int shareType, ScannerDirPojo scannerDirPojo, boolean hasWatermark) {
    // The listener's three callbacks all put the view back into its loading state. When the closed
    // flag is set, start shows the expiry text, success shows the copied-link text, and failure
    // calls onShareClosed.
    showProgressIfNeeded(shareType);
    ShareProgressListener listener = new ShareProgressListener() {
      @Override
      public void onStart(boolean closed, String text) {
        if (isViewAttached()) {
          view.showLoading();
          if (closed) {
            view.showExpireTime(text);
          }
        }
        Logger.debug("shareToThirdImp fileList onUploadFailed");
      }

      @Override
      public void onSuccess(boolean closed, String text) {
        if (isViewAttached()) {
          view.showLoading();
          if (closed) {
            view.showLinkCopied(text);
          }
        }
        Logger.debug("shareToThirdImp fileList onUploadSuccess");
      }

      @Override
      public void onFailure(boolean closed, String text) {
        if (isViewAttached()) {
          view.showLoading();
          view.onShareClosed();
        }
        Logger.debug("shareToThirdImp fileList onAuthFailed");
      }
    };

    // A new helper per call, which receives the selected platform and the folder context along
    // with the rows.
    new ThirdPartyShareHelper()
        .shareFiles(context, projectName, docRows, text, listener, shareType, selectedPlatform,
            scannerDirPojo, hasWatermark);
  }

  /**
   * 分享为Pdf
   */
  private void createPdfAndShare() {
    // Creates the PDF and passes its single path to dispatchShare. Text results become a PDF
    // straight from resultContent; one document becomes a PDF of its page images in the selected
    // paper type. Both are protected with the first document's password.
    showLoading();
    if (isTextResult) {
      //直接创建PDF
      ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onError(String errMsg) {
          //取消加载页面
          hideLoading();
          Logger.debug("createPdfFail errMsg == " + errMsg);
        }

        @Override
        public void onResult(String path, String tag) {
          //分享项目列表
          DocItem docItem = new DocItem(path, tag);
          List<DocItem> docItems = new ArrayList<>();
          docItems.add(docItem);
          dispatchShare(shareTitle, docItems, selectedPlatform.getmShareTypeIndex(), true);
        }
      };
      PdfCreator.getInstance()
          .createPdfWithString(activity, resultContent, shareTitle, shareTitle, getSharePassword(),
              resultCallback);
    } else {
      //文档分享
      if (CollectionUtils.size(projectDocDetails) == 1) {
        final ProjectDocDetail detail = projectDocDetails.get(0);
        // Paths come from getPageImagePaths, so translation shares use only the pages that have a
        // translated image, and a document with no pages gives null.
        ArrayList<String> paths = getPageImagePaths(detail.getPageList());
        final String title = detail.getTitle();
        ResultCallback resultCallback = new ResultCallback() {
          @Override
          public void onError(String errMsg) {
            //取消加载页面
            hideLoading();
            Logger.debug("createPdfFail errMsg == " + errMsg);
          }

          @Override
          public void onResult(String path, String tag) {
            //分享项目列表
            DocItem docItem = new DocItem(path, tag);
            docItem.setIdentifier(detail.getIdentifier());
            List<DocItem> docItems = new ArrayList<>();
            docItems.add(docItem);
            dispatchShare(title, docItems, selectedPlatform.getmShareTypeIndex(), true);
          }
        };
        PdfCreator.getInstance()
            .createPdfWithImg(activity, paths, title, detail.getTitle(),
                shareDialog.getSelectedProject().getPaperType(),
                getSharePassword(), resultCallback);
      }
    }

    // Runs after the block above. Its count test cannot overlap the single-document branch, and
    // folder shares have no loaded documents, so for folder or multi-document shares only this
    // part produces PDFs.
    if (CollectionUtils.size(projectDocDetails) > 1 || isDirShare) {
      if (isDirShare) {
        shareDirPdf(scannerDir);
      } else {
        sharePdfOfDocs(projectDocDetails, getSharePassword());
      }
    }
  }

  /**
   * 分享翻译（项目）
   */
  private void shareTranslation(OcrOptionFactory.OcrOption option) {
    // ocrType is set to 2 before the default format is read, so later page-path and row building
    // use the translation images.
    if (option == null) {
      Logger.error("shareSingleProjectSinglePage() option is null>error!");
      return;
    }
    ocrType = 2;
    projectDocDetails = new ArrayList<>();
    projectDocDetails.add(option.getDetail());
    isSinglePage = option.isShowDialog();
    shareKind = 0;
    resultType = readSavedShareType("key_share_translation");
    //设置分享的数据、分享的Key、分享每次的标题内容
    fetchSharePlatforms("key_share_translation");
  }

  /**
   * Builds one PDF per document in the paper type selected in the dialog, then dispatches them
   * together under the selected platform's share type. An error only hides the loading state.
   */
  private void sharePdfOfDocs(List<ProjectDocDetail> projectDetailList, String password) {
    //文档分享
    PdfCreator.getInstance()
        .createMultiPdfWithProjectDetail(activity, projectDetailList, password, ocrType,
            shareDialog.getSelectedProject().getPaperType(), new ListCallback() {
              @Override
              public void onError(String errMsg) {
                Logger.debug("createPdfFail errMsg == " + errMsg);
                hideLoading();
              }

              @Override
              public void onList(List<DocItem> docItems) {
                //分享项目列表
                String projectName;
                // Folder shares are named after the folder; otherwise the first generated item's
                // title is used.
                if (isDirShare) {
                  projectName = scannerDir.getTitle();
                } else {
                  //获取第一个文档名
                  projectName = docItems.get(0).getTitle();
                }
                dispatchShare(projectName, docItems, selectedPlatform.getmShareTypeIndex(), true);
              }
            });
  }

  /**
   * 底部分享对话框
   */
  private void showShareDialog(final List<SharePlatform> sharePlatforms, final String key,
      final boolean hasWatermark) {
    // Reuse path after a format change: the open dialog keeps its listeners and only gets the new
    // platform list and the current password.
    if (shareDialog != null && pendingRefresh) {
      //正在复用相同的shareDialog按钮点击
      pendingRefresh = false;
      shareDialog.showPlatforms(sharePlatforms);
      shareDialog.setPassword(getSharePassword());
      return;
    }
    //底部分享菜单布局
    this.shareDialog = new CommonFileShareDialog(activity)
        .setPassword(getSharePassword())
        .setupDialog(shareKind, sharePlatforms);
    this.shareDialog
        .setFormat(
            resultType)
        .setCancelable(true)
        .setCanceledOnTouchOutside(true);

    // Single-file shares hide the format selector.
    shareDialog.setFormatVisible(showCopyOption);
    if (!TextUtils.isEmpty(extraTag)) {
      shareDialog.setTitle(extraTag);
    }
    shareDialog.setProjectName(shareTitle);
    shareDialog.setRenameVisible(false);

    shareDialog.setActionListener(new CommonFileShareDialog.ShareActionListener() {
      @Override
      public boolean canSelectFormat(int format) {
        // Returning false leaves the dialog on its old format. Word or Excel is refused while its
        // file is missing, and the conversion flow starts instead.
        if (!checkDocFile(format)) {
          return false;
        }
        resultType = format;
        pendingRefresh = true;
        try {
          // Saves the format as the default for this entry key, so the next readSavedShareType for
          // the same key returns it. A storage failure is only logged.
          DefaultButtonStore.putDefaultSelectedButton(key, format);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Re-queries the platforms for the new format; pendingRefresh makes that result update
        // this dialog instead of replacing it.
        fetchSharePlatforms(key);
        return true;
      }

      @Override
      public void onFolderClick() {
        if (dismissListener != null) {
          dismissListener.onDismiss();
        }
      }

      @Override
      public void onShare(int currentSelectBtn, int clickItemPosition, SharePlatform dataModel,
          String password) {
        if (dataModel == null) {
          Logger.debug("showDialog->onItemClick:dataModel is null>error!");
          return;
        }
        if ("scanner_hd_share_more".equals(dataModel.getPackageName())) {
          //显示更多的分享item：系统分享等
          showMoreShare();
          return;
        }
        // The password is applied to every document before shareToDest, because getSharePassword
        // reads it back from the first document when PDFs are created. dirSharePassword keeps it
        // for folder PDFs, which have no loaded documents.
        ValueConverter.setPasswordForAll(projectDocDetails, password);
        dirSharePassword = password;
        shareDialog.dismiss();
        Logger.debug("showDialog->onItemClick:currentSelectBtn=" + currentSelectBtn
            + " clickItemPosition=" + dataModel.getmShareTypeIndex()
            + " dataModel=" + dataModel.toString());

        // The choice is stored before analytics and the VIP and login checks, so that a share
        // resumed later by loginSuccessResume sees the same platform and format.
        selectedButtonType = currentSelectBtn;
        selectedShareTypeIndex = dataModel.getmShareTypeIndex();
        selectedPlatform = dataModel;

        String channelName = getShareChannelName(dataModel);
        reportShareClick(channelName);
        reportShareEvent(dataModel);
        resetClickTimeStamp(dataModel);

        // A VIP-only platform stops here when VipManager refuses the share type.
        if (dataModel.isNeedVip() && !VipManager
            .canShareItem(activity, selectedShareTypeIndex)) {
          Logger.debug("showDialog->onItemClick:need vip!");
          return;
        }
        // Only this branch sets hasPendingLoginShare, so only a share stopped here continues
        // automatically through loginSuccessResume.
        if (dataModel.isNeedLogin() && !SyncStatusCache.isLoggedIn()) {
          hasPendingLoginShare = true;
          Toaster.showText(activity.getString(R.string.link_create_login_tips));
          LoginMainActivity
              .start(activity, dataModel.getLoginFrom(), 25);
        } else if (LocaleInfo.isSimplifiedChinese(activity) && AppConfigPrefs.isLoginWhenShare()
            && !SyncStatusCache.isLoggedIn()) {
          //登录
          new LoginDialogNew(activity, null).setFromType(48)
              .setLoginListener(
                  new LoginDialogNew.LoginListener() {
                    @Override
                    public void onLoginCompleted() {
                    }
                  })
              .setBindRequired(true)
              .show();
        } else {
          shareToDest();
        }
      }

      @Override
      public void onDelete() {
        // Removing the password sets an empty password on every document.
        ValueConverter.setPasswordForAll(projectDocDetails, "");
      }
    });
    shareDialog.setOnCloseListener(new CommonFileShareDialog.OnCloseListener() {
      @Override
      public void onClose() {
        reportShareClick("close");
      }
    });

    shareDialog.setOnRenameListener(new CommonFileShareDialog.OnRenameListener() {
      @Override
      public void onRename(String title) {
        // The new title is kept for exports even when there is no single document to rename in
        // storage.
        shareTitle = title;
        //将文件名进行修改
        if (projectDocDetails == null || projectDocDetails.size() != 1) {
          return;
        }
        ProjectDocDetail pojo = projectDocDetails.get(0);
        renameProject2(activity, pojo, title);
      }
    });
    shareDialog.setScrollListener(new DefaultViewVisibilityController());
    shareDialog.show2();

    Map<String, Object> params = new HashMap<>(1);
    params.put("source", ReportLabels.pageName(entrySource));
    // Records that the share sheet was opened, tagged with the entry page.
    Analytics.trackEvent("scannerHD_psc_global_global_share", params);
  }

  private void shareDirPdf(final ScannerDirPojo scannerDirPojo) {
    //展示加载页面
    showLoading();
    // Loads the folder's documents on the IO executor. sharePdfOfDocs and hideLoading are then
    // called on the UI executor.
    Task.call(new Callable<List<ProjectDocDetail>>() {
      @Override
      public List<ProjectDocDetail> call() throws Exception {
        return ProjectRepository.getInstance()
            .loadDirProjectDetails(activity, scannerDirPojo);
      }
    }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ProjectDocDetail>, Void>() {
      @Override
      public Void then(Task<List<ProjectDocDetail>> task) {
        List<ProjectDocDetail> projectList = task.getResult();
        if (CollectionUtils.isNotEmpty(projectList)) {
          // Uses dirSharePassword because folder shares leave projectDocDetails null, where
          // getSharePassword would return null.
          sharePdfOfDocs(projectList, dirSharePassword);
        } else {
          hideLoading();
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * 获得分享列表
   * @param key 默认分享格式的存储key
   */
  private void fetchSharePlatforms(final String key) {
    //是否有水印
    boolean hasWatermark = resultType == 0 && !isTextResult
        && !isDirShare;

    int projectCount = CollectionUtils.size(projectDocDetails);

    // Example: resultType 0 with one document of 3 pages gives 3 > 1, so true; resultType 1 with
    // one document gives 1 > 1, so false; folder shares are always true.
    boolean hasMultiImg;
    if (isDirShare) {
      hasMultiImg = true;
    } else if (resultType == 0) {
      hasMultiImg = countPages() > 1;
    } else {
      hasMultiImg = projectCount > 1;
    }

    final boolean clickPictureWithZip = hasMultiImg;

    // File loading is requested only for multi-page project shares that have documents and are not
    // folder shares.
    boolean needLoadFile = !isSinglePage && projectCount >= 1 && !isDirShare;

    //查询分享到第三方的列表
    SharePlatformManager2.getInstance().querySharePlatforms(
        activity, 7,
        true,
        new SharePlatformManager2.ShareQueryParams(clickPictureWithZip, hasWatermark,
            needLoadFile, false),
        new SharePlatformManager.ShareListener() {
          @Override
          public void onPlatformsLoaded(List<SharePlatform> sharePlatforms) {
            // A null list leaves the dialog unchanged and only logs.
            if (sharePlatforms == null) {
              Logger.error("onGetSharePlatformsSuccess:sharePlatforms is null>error!");
              return;
            }
            Logger.debug("getSharePlatforms->onGetSharePlatformsSuccess:size=" + sharePlatforms
                .size() + " sharePlatforms.tostr=" + sharePlatforms.toString());

            // The computed multi-image flag is what is passed as showShareDialog's third argument.
            showShareDialog(sharePlatforms, key, clickPictureWithZip);
          }

          @Override
          public void onMessage(String msg) {
            Logger.debug("getSharePlatforms->onGetSharePlatformsFailed:" + msg);
          }
        }, true);
  }


  /**
   * Writes resultContent to a text file named after shareTitle, then dispatches that one file
   * under the selected platform's share type.
   */
  private void shareTxt() {
    //显示加载页面
    showLoading();
    //将文字保存到本地
    ErrorResultCallback callback = new ErrorResultCallback() {
      @Override
      public void onError(String errMsg) {
        //取消加载页面
        hideLoading();
        Logger.debug("createTXTFail errMsg == " + errMsg);
      }

      @Override
      public void onResult(String path, String tag) {
        //取消加载页面
        hideLoading();
        DocItem docItem = new DocItem(path, tag);
        List<DocItem> docItems = new ArrayList<>();
        docItems.add(docItem);
        dispatchShare(shareTitle, docItems, selectedPlatform.getmShareTypeIndex(), true);
      }
    };
    TextFileWriter.getInstance().saveAsFileWriter(activity, resultContent, shareTitle, callback);
  }

  /**
   * Guarded by isViewAttached so that background continuations can call it without checking.
   */
  private void hideLoading() {
    if (isViewAttached()) {
      view.showLoading();
    }
  }

  private void showLoading() {
    if (isViewAttached()) {
      view.showErrorMessage("");
    }
  }

  /**
   * Example: a "shareFile" share of two documents with 3 and 2 pages at resultType 0 reports num 5
   * and format "img"; a result share reports under the "shareOcr" event with no num and format
   * "txt" at resultType 0.
   */
  private void reportShareClick(String to) {
    HashMap<String, Object> map = new HashMap<>(8);
    map.put("from", sourceName);
    map.put("to", to);
    if ("shareFile".equals(shareMode)) {
      map.put("num", countPages());
    }
    String format;
    if (resultType == 0) {
      format = isTextResult ? "txt" : "img";
    } else {
      format = "pdf";
    }
    if ("excel".equals(shareMode)) {
      format = "excel";
    }
    map.put("format", format);
    AnalysisManager.eventActionWithMap(shareMode, map);
  }

  /**
   * 读取默认的分享格式，未保存时按分享入口给出默认值
   * @param key 分享入口的key
   */
  private int readSavedShareType(String key) {
    // A missing entry or a failed read or cast falls back to a default chosen by key. Result and
    // folder shares default to 0. Project, single-page and translation shares default to 1 when there is more
    // than one page, otherwise 0. Single-file shares default to 1, and any other key to 0. Because
    // countPages returns 1 for an empty list, a project with no documents loaded yet gets 0.
    Integer saved;
    try {
      saved = DefaultButtonStore.loadDefaultSelectedButtons().get(key);
    } catch (Exception e) {
      e.printStackTrace();
      saved = null;
    }
    if (saved == null) {
      if ("key_share_result".equals(key) || "key_share_dir".equals(key)) {
        saved = 0;
      } else if ("key_share_project".equals(key)
          || "key_share_single_project_single_page".equals(key)
          || "key_share_translation".equals(key)) {
        //项目分享：多页时默认为1，否则为0
        saved = countPages() > 1 ? 1 : 0;
      } else if ("key_share_single_file".equals(key)) {
        //单个文档分享
        saved = 1;
      } else {
        saved = 0;
      }
    }

    return saved;
  }

  /**
   * Creates a cloud share link for the first document; more than one document is rejected with
   * only a log entry. The listener turns oversize, failure, empty path and missing link info into
   * view updates, and success shows the returned link info.
   */
  private void shareLink() {
    if (CollectionUtils.size(projectDocDetails) > 1) {
      Logger.error("getLink:mProjectDocDetailList size over 1!!");
      return;
    }
    String identifier = projectDocDetails.get(0).getIdentifier();
    // An empty identifier clears the share URL on the view before the request is made.
    if (TextUtils.isEmpty(identifier) && isViewAttached()) {
      view.showShareUrl("");
    }
    if (isViewAttached()) {
      view.showErrorMessage(activity.getResources().getString(R.string.link_createing));
    }
    CloudLinkDispatcher
        .getCloudFileLink(identifier, new CloudLinkDispatcher.CloudLinkListener() {
          @Override
          public void onOverSize(String text) {
            if (!isViewAttached()) {
              return;
            }
            view.showLoading();
            view.onLinkCreated();
          }

          @Override
          public void onUploading() {
          }

          @Override
          public void onUploadStart() {
            if (!isViewAttached()) {
              return;
            }
            view.setPasswordRequired(false);
          }

          @Override
          public void onFailed(String path, String errMsg) {
            if (!isViewAttached()) {
              return;
            }
            view.showLoading();
            view.showShareUrl("");

          }

          @Override
          public void onSuccess(String path, CloudShareLinkInfo linkInfo) {
            // A success with an empty path or no link info is handled like a failure: the share
            // URL is cleared.
            if (TextUtils.isEmpty(path) || linkInfo == null) {
              if (isViewAttached()) {
                view.showLoading();
                view.showShareUrl("");
              }
              return;
            }
            if (isViewAttached()) {
              view.showLoading();
              view.showShareLinkInfo(linkInfo);
            }
          }
        });
  }

  /**
   * 获取分享文档的密码
   */
  private String getSharePassword() {
    // The first document's password stands for the whole share; without documents it is null.
    if (CollectionUtils.isNotEmpty(projectDocDetails)) {
      return projectDocDetails.get(0).getPassword();
    } else {
      return null;
    }
  }

  /**
   * Shows the loading state, then on the background executor either reloads the documents from the
   * folder (flag true) or returns the given list unchanged. Callers continue on the UI executor
   * and must hide the loading state themselves when the list is empty.
   */
  private Task<List<ProjectDocDetail>> loadDocsAsync(final List<ProjectDocDetail> docDetails,
      final ScannerDirPojo dirPojo, final boolean hasWatermark) {
    showLoading();
    return Task.call(new Callable<List<ProjectDocDetail>>() {
      @Override
      public List<ProjectDocDetail> call() throws Exception {
        if (hasWatermark) {
          return ProjectRepository.getInstance()
              .loadDirProjectDetails(activity, dirPojo);
        } else {
          return docDetails;
        }
      }
    }, Task.BACKGROUND_EXECUTOR);
  }

  /**
   * Returns null for a null or empty list instead of an empty list, so callers must test the
   * result with CollectionUtils.
   */
  private List<String> getIdentifiers(List<ProjectDocDetail> docDetailList) {
    if (!CollectionUtils.isNotEmpty(docDetailList)) {
      return null;
    }
    List<String> identifiers = new ArrayList<>();
    for (ProjectDocDetail docDetail : docDetailList) {
      identifiers.add(docDetail.getIdentifier());
    }
    return identifiers;
  }

  /**
   * Normal shares (ocrType 1) take each page's fault-tolerant result path. Translation shares skip
   * pages without an existing translation image; for example, 3 pages with one missing image give
   * 2 paths. A null or empty page list gives null.
   */
  private ArrayList<String> getPageImagePaths(List<Page> pageList) {
    if (!CollectionUtils.isNotEmpty(pageList)) {
      return null;
    }
    ArrayList<String> paths = new ArrayList<>(pageList.size());
    for (Page page : pageList) {
      String path;
      if (ocrType == 1) {
        path = page.getResultFilePathFaultTolerance();
      } else {
        String imagePath = page.getTranslationImagePath();
        if (!FileUtils.isFileExists(imagePath)) {
          continue;
        }
        path = page.getTranslationImagePath();
      }
      paths.add(path);
    }
    return paths;
  }

  private void uploadToCloudAndShare() {
    // With no identifiers the view's loading state is hidden and nothing uploads.
    List<String> identifiers = getIdentifiers(projectDocDetails);
    if (!CollectionUtils.isNotEmpty(identifiers)) {
      if (!isViewAttached()) {
        return;
      }
      view.hideLoading();
      return;
    }
    view.showErrorMessage(activity.getResources().getString(R.string.uploading));
    // Syncs all documents as one batch. The listener is called per identifier, so the view may see
    // several success or failure updates for one share.
    BatchSyncTask.newInstance().syncAll(identifiers, new SyncStatusCache.SyncListener() {
      @Override
      public void onOverSize(String text) {
        if (!isViewAttached()) {
          return;
        }
        view.showLoading();
        view.onLinkCreated();
      }

      @Override
      public void onFailed(String identifier, String errMsg) {
        if (!isViewAttached()) {
          return;
        }
        view.hideLoading();
        view.showLoading();
      }

      @Override
      public void onSuccess(String identifier) {
        if (!isViewAttached()) {
          return;
        }
        view.setPasswordRequired(true);
        view.showLoading();
      }
    });
  }

  /**
   * 展示更多分享：如系统分享等
   */
  private void showMoreShare() {
    // Loads the full platform list and shows it in the open dialog. It is reached only from a
    // dialog listener, so shareDialog exists.
    final Runnable action = new Runnable() {
      @Override
      public void run() {
        fetchPlatformsAndRun(new SharePlatformManager.ShareListener() {
          @Override
          public void onPlatformsLoaded(List<SharePlatform> sharePlatforms) {
            shareDialog.showPlatforms(sharePlatforms);
          }

          @Override
          public void onMessage(String msg) {

          }
        });
      }
    };
    checkShareLimit(new Callback<Void>() {
      @Override
      public void onResult(Void aVoid) {
        action.run();
      }
    });
  }

  /**
   * Records the package-query grant in preferences and then runs the callback at once, on the same
   * thread.
   */
  private void checkShareLimit(Callback<Void> callback) {
    AppConfigPrefs.setGrantedQueryAllPackagePermission(1);
    callback.onResult(null);
  }

  /**
   * 获得第三方分享
   * @param action 接收分享列表的回调
   */
  private void fetchPlatformsAndRun(final SharePlatformManager.ShareListener action) {
    // Uses the same flags as fetchSharePlatforms but queries with Integer.MAX_VALUE and the two
    // boolean switches off, and passes the caller's listener through unchanged.
    boolean hasWatermark = resultType == 0 && !isTextResult
        && !isDirShare;

    int projectCount = CollectionUtils.size(projectDocDetails);

    boolean hasMultiImg;
    if (isDirShare) {
      hasMultiImg = true;
    } else if (resultType == 0) {
      hasMultiImg = countPages() > 1;
    } else {
      hasMultiImg = projectCount > 1;
    }
    boolean clickPictureWithZip = hasMultiImg;

    boolean hasCrop = !isSinglePage && projectCount >= 1 && !isDirShare;
    SharePlatformManager2.getInstance().querySharePlatforms(
        activity, Integer.MAX_VALUE,
        false,
        new SharePlatformManager2.ShareQueryParams(clickPictureWithZip, hasWatermark,
            hasCrop, false),
        action, false);
  }

  /**
   * Total pages across all documents, with 1 when there are no documents. Example: documents of 3
   * and 4 pages give 7; a null list gives 1, so folder and single-file shares count as one page.
   */
  private int countPages() {
    if (projectDocDetails == null || projectDocDetails.size() == 0) {
      return 1;
    }

    int count = 0;
    for (ProjectDocDetail pojo : projectDocDetails) {
      count += CollectionUtils.size(pojo.getPageList());
    }
    return count;
  }

  /**
   * Mail body title built by FileShareManager from the document list.
   */
  private String getShareTextForDocs(List<ProjectDocDetail> docDetailList) {
    return FileShareManager.getInstance().getDocShareTitle(activity, docDetailList);
  }

  /**
   * Has effect only once the dialog exists; before the first platform query returns the title is
   * dropped.
   */
  public void setDialogTitle(String title) {
    if (shareDialog != null) {
      shareDialog.setFolderName(title);
    }
  }

  public void setDismissListener(DismissListener dismissListener) {
    this.dismissListener = dismissListener;
  }

  /**
   * Returns this for chaining. The tag is used only when a dialog is set up, so set it first.
   */
  public SharePresenter setExtraTag(String extraTag) {
    this.extraTag = extraTag;
    return this;
  }

  /**
   * Callback for the dialog's folder entry.
   */
  public interface DismissListener {

    void onDismiss();
  }

  /**
   * 获得分享选择之后的分享渠道名字
   */
  private String getShareChannelName(SharePlatform platform) {
    // Prefers the fixed channel name for the platform's share type and falls back to the platform
    // key when none is defined. A null platform gives an empty string.
    if (platform == null) {
      return "";
    }
    String name = ShareChannelNames.getChannelName(platform.getmShareTypeIndex());
    if (!TextUtils.isEmpty(name)) {
      return name;
    }
    return platform.getKey();
  }

  /**
   * Meant to be called after a login started by the dialog. It resumes the stored share once, then
   * clears the flag so that a second call only logs.
   */
  public void loginSuccessResume() {
    if (hasPendingLoginShare) {
      //登录前有待分享的数据：继续分享
      hasPendingLoginShare = false;
      shareToDest();
    } else {
      Logger.error("loginSuccessResumeShare:hasShareDataNeedLogin is false!");
    }
  }

  /**
   * Starts the Word (1) or Excel (2) conversion. Without a cached edit handler holding a document,
   * the project is loaded by identifier first and the conversion opens from that callback; a load
   * that reports only a name is logged as a failure.
   */
  private void ensureOfficeFile(final int ocrType, final String identifier) {
    PageStateContract mEditHandler = ProjectEditCache.getDetailEditHandler();
    if (mEditHandler == null || mEditHandler.getDocDetail() == null) {
      DocDetailListener docDetailListener = new DocDetailListener() {
        @Override
        public void onDocName(String docName) {
          Logger.errorWithTag("SharePresenter", " share word or excel fail: " + docName);
        }

        @Override
        public void onDocDetail(ProjectDocDetail detail) {
          openOcrConversion(ocrType);
        }
      };
      ProjectRepository.getInstance().loadProjectDetail(activity, identifier, true, docDetailListener);
    } else {
      openOcrConversion(ocrType);
    }
  }

  /**
   * Excel (2) needs VIP: the VIP state is refreshed silently, VIP users get CommonOcrActivity, and
   * non-VIP users or a failed load open the purchase screen. Word opens CommonOcrActivity
   * directly.
   */
  private void openOcrConversion(final int ocrType) {
    if (ocrType == 2) {
      VipManager.VipStateListener listener = new VipManager.VipStateListener() {
        @Override
        public void onVipLoadFailed() {
          VipManager.openBuyVelreRix(activity, 25, "excel", "Excel", true);
        }

        @Override
        public void onVipLoaded(UserVipInfo info) {
          if (info.isUserVip()) {
            CommonOcrActivity.start(activity, ocrType, entrySource, 1);
          } else {
            VipManager.openBuyVelreRix(activity, 25, "excel", "Excel", true);
          }
        }
      };
      new VipManager(listener).refreshVipSilently();
    } else {
      CommonOcrActivity.start(activity, ocrType, entrySource, 1);
    }
  }

  /**
   * 分享入口一
   */
  public void share2(OcrOptionFactory.OcrOption option) {
    // Bottom-sheet entry. Option types 0 to 5 select result, project list, single file, single
    // page, folder and translation; any other type only resets the session and shows nothing.
    if (option == null) {
      Logger.error("share() option is null>error!");
      return;
    }
    this.resetShareState(option);

    int shareOcrType = option.getType();
    if (shareOcrType == 0) {
      //识别结果
      shareResult2(option);
    } else if (shareOcrType == 1) {
      //项目列表分享
      shareProject2(option);
    } else if (shareOcrType == 2) {
      //单个文件
      shareSingleFile2(option);
    } else if (shareOcrType == 3) {
      //单页
      shareSingleProjectSinglePage2(option);
    } else if (shareOcrType == 4) {
      //文件夹分享
      shareDir2(option);
    } else if (shareOcrType == 5) {
      //翻译分享
      shareTranslation(option);
    }
  }

  /**
   * 分享变量重置
   */
  private void resetShareState(OcrOptionFactory.OcrOption option) {
    // Clears the per-share data and restores ocrType and shareMode. shareKind and resultType keep
    // their previous values.
    sourceName = option.getSourcePath();
    ocrType = 1;
    shareMode = "shareFile";
    shareTitle = option.getTitle();
    isSinglePage = false;
    isTextResult = false;
    showCopyOption = true;
    isDirShare = false;
    resultContent = null;
    singleFilePath = null;
    scannerDir = null;
    projectDocDetails = null;
  }

  /**
   * 更新分享菜单的云盘状态
   */
  public void updateVipState() {
    // Maps account state to the dialog's cloud status. Example: cloud usable, status check not 0,
    // disk over space gives 1; with space left it gives 2; a sync status of 0 or no cloud access
    // gives 0 whatever the space.
    if (shareDialog == null) {
      return;
    }
    DiskInfo info = UserManager.getInstance().getDiskInfo();
    boolean isCloudEnabled = UserManager.getInstance().canUseCloud();
    boolean isPwdChecked = UserConfigPrefs.getCloudSyncStatus(2) == 0;
    boolean isOverSpace = info != null && info.isOverSpace();
    if (isPwdChecked || !isCloudEnabled) {
      shareDialog.setCloudStatus(0);
    } else if (isOverSpace) {
      shareDialog.setCloudStatus(1);
    } else {
      shareDialog.setCloudStatus(2);
    }
  }

  /**
   * Folder layout of the open dialog, or null before the dialog exists.
   */
  public View getShareDialogView() {
    if (shareDialog != null) {
      return shareDialog.getFolderLayout();
    }
    return null;
  }

  /**
   * 点击项目分享项目
   */
  public void initProjectShare(OcrOptionFactory.OcrOption ocrOption) {
    // An option index of -1 means "use the saved default for key_share_project"; any other index
    // becomes the format directly, so index 1 selects format 1 without reading the store.
    projectDocDetails = ocrOption.getDocList();
    shareKind = 0;
    int selectedType = ocrOption.getIndex();
    resultType =
        selectedType == -1 ? readSavedShareType(
            "key_share_project") : selectedType;
  }

  /**
   * 初始化嵌套分享视图的数据
   */
  private void initNetShare(OcrOptionFactory.OcrOption ocrOption) {
    // Only project-list options (type 1) carry data into the nested view; for other types the
    // fields stay as resetShareState left them.
    if (ocrOption == null) {
      Logger.errorWithTag("SharePresenter", "init net share option null error.");
      return;
    }
    if (ocrOption.getType() == 1) {
      initProjectShare(ocrOption);
    }
  }

  /**
   * 直接进入分享视图
   * @param parentView 父类视图
   */
  public void shareWithView(ViewGroup parentView,
      OcrOptionFactory.OcrOption ocrOption, Runnable onShowListener) {
    // Nested entry: the share view is built inside the parent instead of as a bottom sheet, and
    // the same opening event is reported as in showShareDialog.
    resetShareState(ocrOption);
    initNetShare(ocrOption);
    //显示分享底部视图
    loadNestedShareView(parentView, onShowListener);
    Map<String, Object> params = new HashMap<>(1);
    params.put("source", ReportLabels.pageName(entrySource));
    Analytics.trackEvent("scannerHD_psc_global_global_share", params);
  }

  /**
   * 嵌套底部菜单导航进行分享
   * @param viewGroup 父窗口
   */
  private void loadNestedShareView(final ViewGroup viewGroup, final Runnable onShowListener) {
    //是否具有水印
    boolean hasWatermark = resultType == 0 && !isTextResult
        && !isDirShare;

    // The flags follow fetchSharePlatforms. Because the nested path only starts project shares,
    // isDirShare is false here after the reset.
    int projectCount = CollectionUtils.size(projectDocDetails);

    boolean hasMultiImg;
    if (isDirShare) {
      hasMultiImg = true;
    } else if (resultType == 0) {
      hasMultiImg = countPages() > 1;
    } else {
      hasMultiImg = projectCount > 1;
    }

    final boolean clickPictureWithZip = hasMultiImg;

    boolean needLoadFile = !isSinglePage && projectCount >= 1 && !isDirShare;

    // The platform query kind depends on a system feature switch.
    int kind;
    if (SystemConfigManager.isFeatureSixEnabled()) {
      kind = 3;
    } else {
      kind = 7;
    }

    //查询分享到第三方的列表
    SharePlatformManager2.getInstance().querySharePlatforms(
        activity, kind,
        true,
        new SharePlatformManager2.ShareQueryParams(clickPictureWithZip, hasWatermark,
            needLoadFile, false),
        new SharePlatformManager.ShareListener() {
          @Override
          public void onPlatformsLoaded(List<SharePlatform> sharePlatforms) {
            if (sharePlatforms == null) {
              Logger.error("onGetSharePlatformsSuccess:sharePlatforms is null>error!");
              return;
            }

            Logger.debug("getSharePlatforms->onGetSharePlatformsSuccess:size=" + sharePlatforms
                .size() + " sharePlatforms.tostr=" + sharePlatforms.toString());
            // The first call, with a parent, builds the dialog's folder view and embeds it. Later
            // calls from a format change pass no parent but find the dialog already built, so they
            // only refresh the platforms and format. With no dialog and no parent, only an error
            // is logged.
            if (shareDialog == null) {
              if (viewGroup != null) {
                shareDialog = new CommonFileShareDialog(activity);
                View contentView = shareDialog.createFolderView(shareKind, sharePlatforms);
                // Listeners and texts are set on the dialog before its view is attached.
                showNestedDialog("key_share_project", clickPictureWithZip);
                //加入公共分享列表视图
                if (contentView.getParent() != null) {
                  ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                // The view is first detached from any old parent, because an Android View can have
                // only one parent and adding it elsewhere would throw.
                viewGroup.addView(contentView);
                if (onShowListener != null) {
                  onShowListener.run();
                }
              } else {
                Logger.errorWithTag("SharePresenter", "init nest share view null view group error.");
              }
            } else {
              shareDialog.showPlatforms(sharePlatforms);
              shareDialog.setFormat(resultType);
            }
          }

          @Override
          public void onMessage(String msg) {
            Logger.debug("getSharePlatforms->onGetSharePlatformsFailed:" + msg);
          }
        }, true);
  }

  /**
   * Configures the embedded dialog in the same way as showShareDialog, with these differences:
   * rename is shown except for folder shares, the cancel button is hidden, the cloud status is
   * refreshed, and format changes rebuild through loadNestedShareView.
   */
  private void showNestedDialog(final String key, final boolean hasWatermark) {
    if (shareDialog == null) {
      Logger.errorWithTag("SharePresenter", "init nested dialog.common file dialog null error");
      return;
    }
    shareDialog.setFormat(
        resultType);
    shareDialog.setFormatVisible(showCopyOption);
    if (!TextUtils.isEmpty(extraTag)) {
      shareDialog.setTitle(extraTag);
    }
    shareDialog.setProjectName(shareTitle);
    shareDialog.setRenameVisible(!isDirShare);

    shareDialog.setActionListener(new CommonFileShareDialog.ShareActionListener() {
      @Override
      public boolean canSelectFormat(int format) {
        //判断当前格式是否支持
        if (!checkDocFile(format)) {
          return false;
        }
        resultType = format;
        pendingRefresh = true;
        // Unlike the bottom sheet, Word (2) and Excel (3) are never saved as the default format
        // here, so readSavedShareType keeps returning an image or PDF format.
        if (format != 2 && format != 3) {
          try {
            DefaultButtonStore.putDefaultSelectedButton(key, format);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // With no parent, this call only refreshes the existing dialog's platforms and format.
        loadNestedShareView(null, null);
        return true;
      }

      @Override
      public void onFolderClick() {
        if (dismissListener != null) {
          dismissListener.onDismiss();
        }
      }

      @Override
      public void onShare(int currentSelectBtn, int clickItemPosition, SharePlatform dataModel,
          String password) {
        if (dataModel == null) {
          Logger.debug("showDialog->onItemClick:dataModel is null>error!");
          return;
        }
        if ("scanner_hd_share_more".equals(dataModel.getPackageName())) {
          showMoreShare();
          return;
        }
        // Sets the password on every document, which getSharePassword reads back during PDF
        // creation.
        ValueConverter.setPasswordForAll(projectDocDetails, password);
        shareDialog.dismiss();
        Logger.debug("showDialog->onItemClick:currentSelectBtn=" + currentSelectBtn
            + " clickItemPosition=" + dataModel.getmShareTypeIndex()
            + " dataModel=" + dataModel.toString());

        selectedButtonType = currentSelectBtn;
        selectedShareTypeIndex = dataModel.getmShareTypeIndex();
        selectedPlatform = dataModel;

        String channelName = getShareChannelName(dataModel);
        reportShareClick(channelName);
        reportShareEvent(dataModel);
        resetClickTimeStamp(dataModel);

        if (dataModel.isNeedVip() && !VipManager
            .canShareItem(activity, selectedShareTypeIndex)) {
          Logger.debug("showDialog->onItemClick:need vip!");
          return;
        }
        // As in the bottom sheet, only this branch queues the share for loginSuccessResume.
        if (dataModel.isNeedLogin() && !SyncStatusCache.isLoggedIn()) {
          hasPendingLoginShare = true;
          Toaster.showText(activity.getString(R.string.link_create_login_tips));
          LoginMainActivity
              .start(activity, dataModel.getLoginFrom(), 25);
        } else if (LocaleInfo.isSimplifiedChinese(activity)
            && AppConfigPrefs.isLoginWhenShare()
            && !SyncStatusCache.isLoggedIn()) {
          //登录
          new LoginDialogNew(activity, null).setFromType(48)
              .setLoginListener(
                  new LoginDialogNew.LoginListener() {
                    @Override
                    public void onLoginCompleted() {
                    }
                  })
              .setBindRequired(true)
              .show();
        } else {
          shareToDest();
        }
      }

      @Override
      public void onDelete() {
        ValueConverter.setPasswordForAll(projectDocDetails, "");
      }
    });
    shareDialog.setOnRenameListener(new CommonFileShareDialog.OnRenameListener() {
      @Override
      public void onRename(String title) {
        shareTitle = title;
        //将文件名进行修改
        if (projectDocDetails == null || projectDocDetails.size() != 1) {
          return;
        }
        ProjectDocDetail pojo = projectDocDetails.get(0);
        renameProject2(activity, pojo, title);
      }
    });

    shareDialog.setScrollListener(new DefaultViewVisibilityController());
    shareDialog.setCancelVisible(View.GONE);
    // Brings the cloud status up to date as soon as the embedded dialog is configured.
    updateVipState();
  }

  /**
   * Stores the click time on the platform and caches it through SharePlatformManager.
   */
  private void resetClickTimeStamp(SharePlatform shareData) {
    shareData.setClickTimestamp(System.currentTimeMillis());
    SharePlatformManager.cachePlatform(shareData);
  }

  /**
   * Renames the stored document and records a rename event. ProjectDocDetail is passed in, which
   * fits because this parameter takes its ScannerDocumentPojo supertype.
   */
  private void renameProject2(Context context, ScannerDocumentPojo documentPojo,
      String newName) {
    if (documentPojo == null) {
      Logger.warn("renameProject() scannerDocumentPojo is null>error!");
      return;
    }
    ProjectRepository.getInstance().renameDocument(context,
        documentPojo, newName);

    Map<String, Object> params = new HashMap<>();
    params.put("source", ReportLabels.pageName(entrySource));
    Analytics.trackEvent("scannerHD_psc_global_global_rename", params);
  }

  /**
   * view is final, so this is true for the whole life of any presenter built with a non-null view.
   */
  private boolean isViewAttached() {
    return this.view != null;
  }

  /**
   * Word一键分享
   */
  private void shareWordFile() {
    // Shares the single document's existing Word file, named shareTitle with the docx suffix. A
    // missing file starts the Word conversion instead, and a lookup that throws is only logged.
    // Any count other than one is logged too, and a null list would already fail at size().
    if (projectDocDetails.size() == 1) {
      ScannerDocumentPojo pojo = projectDocDetails.get(0);
      File file;
      try {
        String identifier = pojo.getIdentifier();
        file = ProjectDocHandler.getProjectWordFile(activity, identifier);
        if (file.exists()) {
          DocItem docItem = new DocItem(file.getAbsolutePath(), FileNames.appendDocxSuffix(shareTitle));
          dispatchShare(shareTitle, Collections.singletonList(docItem), selectedPlatform.getmShareTypeIndex(), true);
          return;
        }
        // Return here so that a missing file is never logged as an error.
        ensureOfficeFile(1, pojo.getIdentifier());
        return;
      } catch (Exception e) {
        //Word等未转化成功
      }
      Logger.errorWithTag("SharePresenter", " share word word file get error");
    } else {
      Logger.errorWithTag("SharePresenter", ": share word list size error:" + CollectionUtils.size(projectDocDetails));
    }
  }

  /**
   * excel一键分享
   */
  private void shareExcelFile() {
    // Same flow as shareWordFile for the Excel file: the xlsx suffix is added to the name, and a
    // missing file starts conversion kind 2, which requires VIP.
    if (projectDocDetails.size() == 1) {
      ScannerDocumentPojo pojo = projectDocDetails.get(0);
      File file;
      try {
        String identifier = pojo.getIdentifier();
        file = ProjectDocHandler.getProjectExcelFile(activity, identifier);
        if (file.exists()) {
          DocItem docItem = new DocItem(file.getAbsolutePath(), FileNames.appendXlsxSuffix(shareTitle));
          dispatchShare(shareTitle, Collections.singletonList(docItem), selectedPlatform.getmShareTypeIndex(), true);
          return;
        }
        // Starting the conversion counts as handled, so the error log below is not reached.
        ensureOfficeFile(2, pojo.getIdentifier());
        return;
      } catch (Exception e) {
        //Excel等未转化成功
      }
      Logger.errorWithTag("SharePresenter", " share excel word file get error");
    } else {
      Logger.errorWithTag("SharePresenter", ": share excel list size error:" + CollectionUtils.size(projectDocDetails));
    }
  }

  /**
   * Closes the share sheet if it is open.
   */
  public void dismiss() {
    if (shareDialog != null) {
      shareDialog.dismiss();
    }
  }
}
