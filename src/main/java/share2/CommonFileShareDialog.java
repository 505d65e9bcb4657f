/*
 * Builds and runs a bottom sheet for sharing a document. The user picks an output format, can set
 * a PDF page size and PDF password, and taps a platform in a four-column grid; the tap goes to
 * ShareActionListener.onShare with the format, position, platform and password. setupDialog wraps
 * the inflated content in a full-screen TouchDismissDialog, while createFolderView returns the
 * same content in folder mode for the caller to place. Both go through createContentView, which
 * binds the view fields most setters read, so one of them must run first. The chosen format lives
 * in selectedFormat and is pushed to the buttons and PDF rows by refreshFormatSelection. VIP
 * status is fetched asynchronously to gate PDF encryption, and cloud status, rename and password
 * deletion each open their own dialog.
 */
package share2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.BaseActivity;
import user.UserManager;
import com.ellevik.scannerhd.core.user.bean.DiskInfo;
import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.core.view.dialog.ActionSheetDialog;
import com.ellevik.scannerhd.core.view.dialog.TouchDismissDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.ScannerConstants;
import com.ellevik.scannerhd.scanner.data.project.model.PageEntry;
import com.ellevik.scannerhd.scanner.share.entity.SharePlatform;
import com.ellevik.scannerhd.scanner.view.CloudCapacityStatusDialog;
import com.ellevik.scannerhd.scanner.view.CloudSyncDialog;
import com.ellevik.scannerhd.scanner.view.LoginDialogNew;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.settings2.AppSettings;
import analytics.storage.Analytics;
import logging.Logger;
import share.RenameDialogUtil;
import ui.dialog.CommonDialog;
import decoration.GridSpacingDecoration;
import ui.visibility.ViewVisibilityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

public class CommonFileShareDialog implements View.OnClickListener {
    public static final int[] DEFAULT_PDF_VISIBILITY = new int[]{
            8,
            14
    };

    /**
     * Used for inflation, resources, system services and as the parent of every child dialog; the
     * rename flow also needs it to be a BaseActivity.
     */
    private Context context;
    /**
     * Created only by setupDialog and stays null when content is built through createFolderView,
     * which is why dismiss and show2 check it first.
     */
    private TouchDismissDialog dialog;
    private ShareActionListener actionListener;
    /**
     * Created lazily by the first showPlatforms call, which also attaches the platform click
     * listener exactly once.
     */
    private SharePlatformAdapter adapter;

    /**
     * Optional helper set through setScrollListener that decides whether showMoreText is visible;
     * every use checks it for null.
     */
    private ViewVisibilityController scrollListener;
    private TextView showMoreText;

    /**
     * Default display captured in the constructor; its width and height size the content and the
     * full-screen root.
     */
    private Display display;
    private TextView cancelText;
    private View cancelLayout;
    private TextView leftText;
    private TextView rightText;
    private TextView wordText;
    private TextView excelText;

    private View wordLayout;
    private View excelLayout;

    private LinearLayout projectNameLayout;
    private TextView nameText;//项目名称
    private ImageView renameIcon;//重命名按钮

    private TextView topLine;
    private TextView titleText;
    private LinearLayout formatLayout;

    /**
     * Current output format. 0 is the left button (share_dialog_image, or TXT when sourceType is
     * 1), 1 is the right button that carries the PDF options, 2 is word and 3 is excel. The
     * platform click passes it to onShare.
     */
    private int selectedFormat = 0;
    private RecyclerView platformList;
    /**
     * Assigned in setupDialog. A value of 1 relabels the left button as TXT and keeps the PDF size
     * row hidden.
     */
    private int sourceType = 0;

    private View emptyView;

    private OnCloseListener onCloseListener;
    private OnRenameListener renameListener;

    private View pdfPasswordLayout;

    private CommonDialog deleteDialog;
    private View pdfEncryptSwitchLayout;
    private View pdfEncryptVipIcon;
    /**
     * Set by createContentView. When true, the folder row replaces the project-name row, and
     * setProjectName and setRenameVisible keep the name row hidden.
     */
    private boolean folderMode = false;

    private LinearLayout folderLayout;
    private TextView folderNameText;

    private LinearLayout cloudStatusLayout;
    private ImageView cloudIcon;
    private TextView cloudStatusText;
    private ImageView nextIcon;

    //设置pdf每页大小
    private PageEntry selectedProject;
    private LinearLayout pdfSizeLayout;
    private TextView pdfSizeText;

    // pdf 加密相关
    private Switch encryptSwitch;
    private EditText passwordEdit;
    private ImageView showHideIcon;

    /**
     * Prefill value from setPassword, applied when the PDF button gets selected. It is separate
     * from what the user types, which is read straight from passwordEdit at share time.
     */
    private String password;

    /**
     * Runs after the click has already turned the switch off. The confirmation dialog then either
     * completes the removal or turns the switch back on.
     */
    private void disableEncryption() {
        showDeletePasswordDialog();
    }

    /**
     * The switch is already checked when this runs, so the async VIP result decides whether it
     * stays on. A VIP sees the password row; anyone else gets the purchase screen and the switch
     * reverted.
     */
    private void enableEncryption() {
        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo userVipInfo) {
                if (userVipInfo.isUserVip()) {
                    pdfPasswordLayout.setVisibility(View.VISIBLE);
                    encryptSwitch.setChecked(true);
                } else {
                    VipManager.openBuyVelreRix(context, 25, "pdfEncrypt", "pdflock", true);
                    pdfPasswordLayout.setVisibility(View.GONE);
                    encryptSwitch.setChecked(false);
                }
            }

            @Override
            public void onVipLoadFailed() {
                // A failed lookup is handled like a non-VIP, so encryption is not left on without
                // a confirmed status.
                VipManager.openBuyVelreRix(context, 25, "pdfEncrypt", "pdflock", true);
                pdfPasswordLayout.setVisibility(View.GONE);
                encryptSwitch.setChecked(false);
            }
        });
        vipManager.refreshVipSilently();
    }

    /**
     * Mutable list copy of the configured page sizes. Its order defines both the picker rows and
     * the index mapping used in showPdfSizePicker.
     */
    private List<PageEntry> projectTypes;

    /**
     * Called only once, right after showPlatforms creates the adapter.
     */
    private void bindAdapterListener() {
        adapter.setOnItemClickListener(new SharePlatformAdapter.OnPlatformClickListener() {
            @Override
            public void onClick2(View view, SharePlatform platform, int position) {
                if (actionListener != null) {
                    // A password is sent only for format 1 with the switch on; in every other case
                    // onShare receives null. With the switch on but nothing typed, onShare
                    // receives an empty string.
                    String password = null;
                    if (selectedFormat == 1
                            && encryptSwitch.isChecked()) {
                        // 拿到输入的密码
                        password = passwordEdit.getText().toString();
                    }
                    actionListener.onShare(selectedFormat, position, platform, password);
                }
            }
        });
    }

    /**
     * No views exist yet; they come from createContentView. This step only resolves the saved
     * default PDF size to its page entry.
     */
    public CommonFileShareDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        int pdfSize = AppSettings.getDefaultPdfSize();
        // Matches by sort order. For example, a saved value of 3 selects the first entry whose
        // getSortOrder() is 3 and stops the loop. If no entry matches, selectedProject stays null.
        for (PageEntry type : ScannerConstants.pdfPageSizes) {
            if (pdfSize == type.getSortOrder()) {
                selectedProject = type;
                break;
            }
        }
        projectTypes = new ArrayList<>(Arrays.asList(ScannerConstants.pdfPageSizes));
    }

    /**
     * Binds the PDF encryption views and their listeners, then starts a silent VIP refresh that
     * only decides whether the VIP badge next to the switch shows.
     */
    private void bindViews(View view) {
        pdfPasswordLayout = view.findViewById(R.id.ll_pdf_password);
        pdfEncryptSwitchLayout = view.findViewById(R.id.ll_pdf_encrypt_switch);
        pdfEncryptVipIcon = view.findViewById(R.id.iv_pdf_encrypt_vip_icon);
        cancelLayout = view.findViewById(R.id.ll_cancel);

        encryptSwitch = view.findViewById(R.id.switch_encrypt);
        passwordEdit = view.findViewById(R.id.et_pdf_password);
        showHideIcon = view.findViewById(R.id.iv_show_hide_password);

        // This is a click listener, not a checked-change listener, so the programmatic setChecked
        // calls elsewhere do not re-enter enable or disable.
        encryptSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (encryptSwitch.isChecked()) {
                    enableEncryption();
                } else {
                    disableEncryption();
                }
            }
        });
        showHideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility(showHideIcon);
            }
        });

        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo userVipInfo) {
                if (userVipInfo.isUserVip()) {
                    pdfEncryptVipIcon.setVisibility(View.GONE);
                } else {
                    pdfEncryptVipIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onVipLoadFailed() {
                // When the lookup fails the badge is hidden rather than shown.
                pdfEncryptVipIcon.setVisibility(View.GONE);
            }
        });
        vipManager.refreshVipSilently();
    }

    private void setupRecycler() {
        platformList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The span count given to GridSpacingDecoration below matches this 4, so the spacing lines
        // up with the columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 4);
        platformList.setLayoutManager(mLayoutManager);
        platformList.setHasFixedSize(true);
        // Animations are switched off so a platform list swap from showPlatforms redraws in place.
        platformList.setAnimation(null);
        platformList.setItemAnimator(null);
        int spanCount = 4;
        int spacing = (int) context.getResources().getDimension(R.dimen.dimen_20_dip);
        boolean includeEdge = false;
        platformList.addItemDecoration(new GridSpacingDecoration(spanCount, spacing,
                includeEdge));
    }

    /**
     * Inflates the sheet content, binds every view field and wires the listeners. setupDialog
     * calls it with folderMode false and createFolderView with true. Any setter that touches these
     * fields depends on it having run.
     */
    private View createContentView(int sourceType, List<SharePlatform> platforms, boolean folderMode) {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.share_dialog_content, null);
        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(display.getWidth());
        //云同步状态
        cloudStatusLayout = view.findViewById(R.id.ll_cloud_status);
        cloudStatusText = view.findViewById(R.id.tv_cloud_status);
        cloudIcon = view.findViewById(R.id.iv_cloud);
        nextIcon = view.findViewById(R.id.iv_next);

        //文件夹名称
        folderLayout = view.findViewById(R.id.ll_folder);
        folderNameText = view.findViewById(R.id.tv_folder_name);

        //PDF页面大小
        pdfSizeLayout = view.findViewById(R.id.ll_pdf_size);
        pdfSizeText = view.findViewById(R.id.tv_pdf_size);
        // Reads selectedProject, which the constructor resolved from the saved default.
        pdfSizeText.setText(context.getResources().getString(selectedProject.getTitle()));
        pdfSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPdfSizePicker();
            }
        });

        //项目名称
        projectNameLayout = view.findViewById(R.id.layout_project_name);

        // Stored so that later setters such as setProjectName and setRenameVisible respect the
        // mode.
        this.folderMode = folderMode;
        if (folderMode) {
            folderLayout.setVisibility(View.VISIBLE);
            projectNameLayout.setVisibility(View.GONE);
            folderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onFolderClick();
                    }
                }
            });
        } else {
            folderLayout.setVisibility(View.GONE);
            projectNameLayout.setVisibility(View.VISIBLE);
        }

        // 初始化控件
        nameText = view.findViewById(R.id.tv_name);
        renameIcon = view.findViewById(R.id.iv_rename);
        topLine = view.findViewById(R.id.top_line);
        leftText = view.findViewById(R.id.left_tv);
        wordText = view.findViewById(R.id.tv_word);
        excelText = view.findViewById(R.id.tv_excel);
        wordLayout = view.findViewById(R.id.ll_word);
        excelLayout = view.findViewById(R.id.ll_excel);
        rightText = view.findViewById(R.id.right_tv);
        cancelText = view.findViewById(R.id.cancel_tv);
        formatLayout = view.findViewById(R.id.format_layout);
        titleText = view.findViewById(R.id.id_tv_share_dialog_title);
        platformList = view.findViewById(R.id.rv_share_platform);
        //PDF加密
        bindViews(view);

        showMoreText = view.findViewById(R.id.id_tv_scroll_show_more);

        //设置样式
        setupRecycler();
        //设置监听器
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        wordText.setOnClickListener(this);
        excelText.setOnClickListener(this);
        renameIcon.setOnClickListener(this);

        // For any other sourceType the label from the layout stays as it is.
        if (sourceType == 0) {
            leftText.setText(context.getResources().getString(R.string.share_dialog_image));
        } else if (sourceType == 1) {
            leftText.setText("TXT");
        }

        // The platform grid is filled 100 ms later on Task.UI_THREAD_EXECUTOR. Until then, adapter is null.
        Task
                .delay(100)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        // Uses the list passed to createContentView. This first showPlatforms call
                        // creates the adapter, so every platform click from then on reaches
                        // bindAdapterListener's handler.
                        showPlatforms(platforms);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

        return view;
    }

    /**
     * 更新字体样式及按钮UI效果
     *
     * @param layout 字体所在外层控件，背景部分
     * @param text   字体控件
     * @param select 气套控件是否被选中
     */
    private void updateFormatButton(View layout, TextView text, boolean select) {
        // Besides styling, selecting any button other than rightText hides the PDF encryption,
        // password and size rows, and selecting rightText shows them. Deselecting changes only the
        // styling, so the order of calls in refreshFormatSelection does not matter.
        if (text == null) {
            return;
        }
        if (select) {
            text.setTextColor(context.getResources().getColor(R.color.orange));
            text.getPaint().setFakeBoldText(true);
            text.setSelected(true);
            layout.setBackground(context.getResources().getDrawable(R.drawable.select_format_button_bg_selected));
        } else {
            text.getPaint().setFakeBoldText(false);
            text.setTextColor(context.getResources().getColor(R.color.complete_project_name));
            text.setSelected(false);
            layout.setBackground(context.getResources().getDrawable(R.drawable.select_format_button_bg));
        }

        //pdf选项，额外控制pdf相关的加密与密码
        if (text != rightText && select) {//选择了其他的，pdf不可见
            if (pdfEncryptSwitchLayout != null) {
                pdfEncryptSwitchLayout.setVisibility(View.GONE);
                pdfPasswordLayout.setVisibility(View.GONE);
            }
            if (pdfSizeLayout != null) {
                pdfSizeLayout.setVisibility(View.GONE);
            }
        } else if (text == rightText && select) {//pdf可见，其他的不可见
            // Unlike the branch above, this branch does no null checks, so it expects
            // createContentView to have bound the PDF views.
            pdfEncryptSwitchLayout.setVisibility(View.VISIBLE);

            // 分享历史回显操作
            boolean isEncrypted = !TextUtils.isEmpty(password);
            // set encrypted switch
            encryptSwitch.setChecked(isEncrypted);
            // set password layout visibility
            pdfPasswordLayout.setVisibility(
                    encryptSwitch.isChecked() ? View.VISIBLE : View.GONE);
            // The size row stays hidden for sourceType 1.
            if (pdfSizeLayout != null && sourceType != 1) {
                pdfSizeLayout.setVisibility(View.VISIBLE);
            }
            // set password
            if (isEncrypted) {
                passwordEdit.setText(password);
            }
        }
    }

    /**
     * Any scroll-state change, including the first drag, hands showMoreText to
     * scrollListener.hideAndMarkSeen.
     */
    private void setupScrollListener() {
        // 添加滑动监听
        platformList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Logger.error("CommonFileShareDialog", "onScrollStateChanged"
                        + ":newState=" + newState);
                // 处理滚动时的布局变化
                if (scrollListener != null) {
                    scrollListener.hideAndMarkSeen(showMoreText);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Reads the cached disk info and, if present, shows the capacity dialog once the VIP lookup
     * completes; a failed lookup shows it as non-VIP. Without cached info, nothing is shown.
     */
    private void showCloudCapacity() {
        final CloudCapacityStatusDialog dialog = new CloudCapacityStatusDialog(context).setSource(5);
        DiskInfo diskInfo = UserManager.getInstance().getDiskInfo();
        if (diskInfo == null) {
            Logger.error("CommonFileShareDialog", " local disk info null return");
            return;
        }
        VipManager vipManager = new VipManager(new VipManager.VipStateListener() {
            @Override
            public void onVipLoaded(UserVipInfo userVipInfo) {
                dialog.updateCapacity(diskInfo.getDisk_used(), diskInfo.getDisk_space(), userVipInfo.isUserVip());
                dialog.show();
            }

            @Override
            public void onVipLoadFailed() {
                dialog.updateCapacity(diskInfo.getDisk_used(), diskInfo.getDisk_space(), false);
                dialog.show();
            }
        });
        vipManager.refreshVipSilently();
    }

    private void showDeletePasswordDialog() {
        // The confirmation dialog is built once and reused on later calls.
        if (deleteDialog == null) {
            deleteDialog = new CommonDialog(context).build()
                    .setMessage(context.getString(R.string.delete_pdf_password_confirm_tip)).setNegativeButton(
                            context.getString(R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteDialog.dismiss();
                                    // Cancelling undoes the switch flip that opened this dialog.
                                    encryptSwitch.setChecked(true);
                                }
                            });

            deleteDialog.setPositiveButtonWhite(context.getString(R.string.pdf_delete_password),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletion clears the typed text and tells the listener. The first
                            // deletion ever shows a one-time explanation and flips the persisted
                            // flag, so later deletions get only the toast.
                            pdfPasswordLayout.setVisibility(View.GONE);
                            passwordEdit.clearComposingText();
                            passwordEdit.setText("");
                            if (actionListener != null) {
                                actionListener.onDelete();
                            }

                            if (AppSettings.isDeletePasswordFirstTime()) {
                                AppSettings.setDeletePasswordFirstTime(false);
                                showFirstTimeTip();
                            } else {
                                showPasswordDeletedToast();
                            }
                        }
                    });
        }
        // An empty field has nothing to delete, so the row is just hidden without asking.
        // Otherwise the dialog is shown unless it is already visible.
        if (TextUtils.isEmpty(passwordEdit.getText())) {
            pdfPasswordLayout.setVisibility(View.GONE);
        } else if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    private void showFirstTimeTip() {
        new CommonDialog(context).build()
                .setMessage(context.getString(R.string.delete_pdf_password_first_time_tip))
                .setPositiveButtonWithDismiss(context.getString(R.string.got_it),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }, true).show();
    }

    /**
     * Keeps the revealed or hidden state in the icon's tag. A missing tag counts as hidden, so the
     * first tap reveals the text. The cursor is put back at the end after the transformation
     * change.
     */
    private void togglePasswordVisibility(ImageView view) {
        boolean isNowVisible = false;
        Object object = view.getTag();
        if (object != null && object instanceof Boolean) {
            isNowVisible = ((Boolean) object).booleanValue();
        }
        isNowVisible = !isNowVisible;

        if (isNowVisible) {
            view.setImageResource(R.drawable.pdf_password_show);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            view.setImageResource(R.drawable.pdf_password_hide);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEdit.setSelection(passwordEdit.getText().length());
        view.setTag(isNowVisible);
    }

    /**
     * Lists each page size with its page number, marking the current one in red and as selected.
     * Choosing a row saves it as the new default and updates the size label.
     */
    private void showPdfSizePicker() {
        ActionSheetDialog dialog = new ActionSheetDialog(context)
                .build()
                .setItemLayoutMode(2)
                .setTitle(context.getResources().getString(R.string.pdf_size_select))
                .setCancelable(true)
                .setCancelOnOutsideTouch(true);

        ActionSheetDialog.ItemClickListener listener = new ActionSheetDialog.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                // The code treats which as 1-based: which 1 maps to projectTypes index 0. Anything
                // outside the list, such as which 0, is ignored.
                int index = which - 1;
                if (!CollectionUtils.isValidIndex(index, projectTypes)) {
                    return;
                }
                //选择结果
                selectedProject = projectTypes.get(index);
                AppSettings.setDefaultPdfSize(selectedProject.getSortOrder());
                pdfSizeText.setText(context.getResources().getString(selectedProject.getTitle()));
            }
        };

        for (int i = 0; i < projectTypes.size(); i++) {
            PageEntry entry = projectTypes.get(i);
            dialog.addDetailedItem(
                    context.getResources().getString(entry.getTitle()),
                    entry.getPageNumber(),
                    selectedProject == entry ? ActionSheetDialog.SheetItemColor.Red
                            : ActionSheetDialog.SheetItemColor.BLACK,
                    selectedProject == entry,
                    -1, -1,
                    false, listener);
        }
        dialog.show();
    }

    //处理滑动更新逻辑
    private void updateScrollState() {
        // The check runs as a later main-thread task through Task.UI_THREAD_EXECUTOR rather than
        // inline. canScrollVertically(1) asks whether the grid can still scroll down, and that
        // result decides whether showMoreText shows.
        if (scrollListener == null) {
            return;
        }
        Task.call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                boolean canScrollDown = platformList.canScrollVertically(1);
                if (scrollListener != null) {
                    scrollListener.updateVisibility(canScrollDown, showMoreText);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Selects exactly one of the four buttons for formats 0 to 3. Case 3 returns early because it
     * already handled excel; cases 0 to 2 reach the shared excel deselect after the switch. An
     * unknown format changes nothing.
     */
    private void refreshFormatSelection() {
        //textView选项需要统一选和不选的样式
        switch (selectedFormat) {
            case 0:
                updateFormatButton(leftText, leftText, true);
                updateFormatButton(rightText, rightText, false);
                updateFormatButton(wordLayout, wordText, false);
                break;
            case 2:
                updateFormatButton(leftText, leftText, false);
                updateFormatButton(rightText, rightText, false);
                updateFormatButton(wordLayout, wordText, true);
                break;
            case 1:
                updateFormatButton(leftText, leftText, false);
                updateFormatButton(rightText, rightText, true);
                updateFormatButton(wordLayout, wordText, false);
                break;
            case 3:
                updateFormatButton(leftText, leftText, false);
                updateFormatButton(rightText, rightText, false);
                updateFormatButton(wordLayout, wordText, false);
                updateFormatButton(excelLayout, excelText, true);
                return;
            default:
                return;
        }
        updateFormatButton(excelLayout, excelText, false);
    }

    /**
     * Returns this for chaining. setCancelable, setCanceledOnTouchOutside and show2 all rely on
     * the dialog created here.
     */
    public CommonFileShareDialog setupDialog(int sourceType, List<SharePlatform> platforms) {
        this.sourceType = sourceType;

        // Root layout whose content_layout receives the sheet and whose view_empty area acts as a
        // tap-to-close region.
        View share = LayoutInflater.from(context).inflate(R.layout.layout_share_dialog, null);
        ViewGroup contentLayout = share.findViewById(R.id.content_layout);
        emptyView = share.findViewById(R.id.view_empty);
        // The content is built first because the cancel listener and setupScrollListener below use
        // fields it binds.
        View content = createContentView(sourceType, platforms, false);
        contentLayout.addView(content);

        // 定义Dialog布局和参数
        dialog = new TouchDismissDialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(share);
        // Sizes the root to the whole display, so view_empty covers everything outside the sheet
        // content.
        share.setLayoutParams(new FrameLayout.LayoutParams(display.getWidth(), display.getHeight()));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
                dialog.dismiss();
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
                dialog.dismiss();
            }
        });
        // An outside touch only reports onClose; closing the dialog is left to
        // TouchDismissDialog's own outside-touch handling.
        dialog.setOnTouchOutsideListener(new TouchDismissDialog.OutsideTouchListener() {
            @Override
            public void onTouchOutside() {
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // adapter stays null until the delayed showPlatforms runs, so a dismiss before
                // then would throw here. The catch keeps that from escaping the dismiss callback.
                try {
                    adapter.cleanCacheDrawable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });

        setupScrollListener();
        Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets pins the window flush to the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT); // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        dialogWindow.setAttributes(lp);

        return this;
    }

    public void dismiss() {
        // Does nothing when no dialog was built or when it is not showing.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }

    public View getFolderLayout() {
        return folderLayout;
    }

    public PageEntry getSelectedProject() {
        return selectedProject;
    }

    /**
     * Builds the same content in folder mode without a dialog; the caller attaches the returned
     * view. Because dialog stays null, show2 and dismiss do nothing in this mode.
     */
    public View createFolderView(int sourceType,
                                 List<SharePlatform> platforms) {
        View content = createContentView(sourceType, platforms, true);

        return content;
    }

    public void setCancelVisible(int visible) {
        // visible is a View visibility constant. Before any content exists, the call is only
        // logged.
        if (cancelLayout == null) {
            Logger.error("CommonFileShareDialog", "set cancel visible error null.");
            return;
        }
        cancelLayout.setVisibility(visible);
    }

    public CommonFileShareDialog setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
    }

    public CommonFileShareDialog setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        return this;
    }

    /**
     * Status 0 means cloud sync is off: a tap opens login when logged out, or the cloud sync
     * dialog when logged in. Status 1 means storage is full, and a tap opens the capacity dialog.
     * Any other value shows the saved state with no tap action. The chosen state is sent as an
     * analytics event.
     */
    public void setCloudStatus(int status) {
        String type = "notLogin";
        if (status == 0) {
            cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_cloud_close, null));
            cloudStatusText.setText(context.getString(R.string.str_cloud_open_tip));
            cloudStatusText.setTextColor(context.getResources().getColor(R.color.color_3D414B));
            if (!UserManager.getInstance().isLoggedIn()) {
                nextIcon.setVisibility(View.GONE);
                cloudStatusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps that ClickUtils.isClickWithin(200) flags are dropped before any
                        // dialog is created.
                        if (ClickUtils.isClickWithin(200)) {
                            return;
                        }
                        LoginDialogNew dialog = new LoginDialogNew(context, null).setResultAction(9).setFromType(5);
                        dialog.show();
                    }
                });
                type = "notLogin";
            } else {
                nextIcon.setVisibility(View.GONE);
                cloudStatusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ClickUtils.isClickWithin(200)) {
                            return;
                        }
                        CloudSyncDialog dialog = new CloudSyncDialog(context).setMode(0);
                        dialog.show();
                    }
                });
                type = "cloudClose";
            }
        } else if (status == 1) {
            cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_cloud_full, null));
            cloudStatusText.setText(context.getString(R.string.str_cloud_popview_full));
            cloudStatusText.setTextColor(context.getResources().getColor(R.color.color_FF7D00));
            cloudStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ClickUtils.isClickWithin(200)) {
                        return;
                    }
                    showCloudCapacity();
                }
            });
            nextIcon.setVisibility(View.GONE);
            type = "cloudFull";
        } else {
            cloudIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_cloud_already, null));
            cloudStatusText.setText(context.getString(R.string.str_cloud_save_tip));
            cloudStatusText.setTextColor(context.getResources().getColor(R.color.color_26D07C));
            // Clears a listener left over from an earlier call with status 0 or 1.
            cloudStatusLayout.setOnClickListener(null);
            nextIcon.setVisibility(View.GONE);
            type = "cloudNotFull";
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", type);
        Analytics.trackEvent("scannerHD_psc_complete_cloudInfo_show", params);
    }

    public CommonFileShareDialog setFormat(int format) {
        // The format is restyled right away, so this needs the content views to exist.
        this.selectedFormat = format;

        refreshFormatSelection();

        return this;
    }

    public CommonFileShareDialog setProjectName(String projectName) {
        // In folder mode, or with an empty name, the row is hidden.
        if (!TextUtils.isEmpty(projectName) && !folderMode) {
            projectNameLayout.setVisibility(View.VISIBLE);
            nameText.setText(projectName);
        } else {
            projectNameLayout.setVisibility(View.GONE);
        }
        return this;
    }

    public void setFolderName(String name) {
        if (folderNameText != null) {
            folderNameText.setText(name);
        }
    }

    public void setFormatVisible(boolean isVisible) {
        if (formatLayout != null) {
            formatLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        //pdf选项独立控制
        if (pdfEncryptSwitchLayout != null) {
            // The PDF rows depend on both visibility and the current format. For example, visible
            // true with format 1 and sourceType 0 shows the switch and the size row; with
            // sourceType 1 only the switch shows.
            pdfEncryptSwitchLayout.setVisibility(isVisible && selectedFormat == 1 ?
                    View.VISIBLE : View.GONE);
        }
        if (pdfSizeLayout != null) {
            pdfSizeLayout.setVisibility(isVisible && selectedFormat == 1 && sourceType != 1 ?
                    View.VISIBLE : View.GONE);
        }
        if (titleText != null) {
            titleText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }


    }

    public void setActionListener(ShareActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listen) {
        this.onCloseListener = listen;
    }

    public void setOnRenameListener(OnRenameListener listen) {
        this.renameListener = listen;
    }

    public CommonFileShareDialog setPassword(String password) {
        // Only stored here. It reaches the UI the next time the PDF button is selected, so call
        // this before setFormat(1).
        this.password = password;
        return this;
    }

    public void setRenameVisible(boolean isVisible) {
        if (renameIcon != null) {
            // topLine shows exactly when the rename controls are hidden.
            renameIcon.setVisibility(isVisible && !folderMode ? View.VISIBLE : View.GONE);
            projectNameLayout.setVisibility(isVisible && !folderMode ? View.VISIBLE : View.GONE);
            topLine.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    }

    public void showPlatforms(List<SharePlatform> platformList) {
        // The first call creates the adapter and hooks its click listener; later calls only swap
        // the list. Every call rechecks whether the show-more hint should display.
        if (adapter == null) {
            adapter = new SharePlatformAdapter(context);
            bindAdapterListener();
            this.platformList.setAdapter(adapter);
        }
        adapter.setPlatforms(platformList);
        updateScrollState();
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setScrollListener(ViewVisibilityController scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void show2() {
        // Shows the dialog once; does nothing without a dialog or while it is already showing.
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        dialog.show();
    }

    @SuppressLint("WrongConstant")
    public void showPasswordDeletedToast() {
        String toastStr = context.getString(R.string.pdf_password_has_delete_tip);
        Toast toast = new Toast(context);
        View loadView = LayoutInflater.from(context).inflate(com.ellevik.scannerhd.core.R.layout.view_loadsuccess, null);
        TextView promptTv = loadView.findViewById(com.ellevik.scannerhd.core.R.id.tv_prompt);
        if (!TextUtils.isEmpty(toastStr)) {
            promptTv.setVisibility(View.VISIBLE);
            promptTv.setText(toastStr);
        } else {
            promptTv.setVisibility(View.GONE);
        }
        toast.setView(loadView);
        // The duration is a raw value instead of LENGTH_SHORT or LENGTH_LONG, which the
        // SuppressLint annotation keeps lint from flagging.
        toast.setDuration(3000);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public interface DismissCallback {
    }


    public interface ShowCallback {
    }


    @Override
    public void onClick(View view) {
        // The left and PDF buttons switch format immediately and then fall through to pass the new
        // format to canSelectFormat. Word and excel switch only when canSelectFormat returns true,
        // and they return without reaching that final call.
        int resId = view.getId();
        ShareActionListener actionListener;
        if (resId == R.id.left_tv) {
            selectedFormat = 0;
            refreshFormatSelection();
            actionListener = this.actionListener;
            if (actionListener == null) {
                return;
            }
        } else if (resId == R.id.tv_excel) {

            actionListener = this.actionListener;
            if (actionListener == null) {
                return;
            }
            if (actionListener.canSelectFormat(3)) {
                selectedFormat = 3;
                refreshFormatSelection();
            }
            return;
        }
        else if (resId == R.id.tv_word) {
            actionListener = this.actionListener;
            if (actionListener == null) {
                return;
            }
            if (actionListener.canSelectFormat(2)) {
                selectedFormat = 2;
                refreshFormatSelection();
            }
            return;
        }
        else if (resId == R.id.right_tv) {
            //选中pdf格式
            selectedFormat = 1;

            refreshFormatSelection();
            actionListener = this.actionListener;
            if (actionListener == null) {
                return;
            }
        } else {
            // Rename needs a BaseActivity context. On success the new name is shown and forwarded
            // to renameListener.
            if (resId == R.id.iv_rename) {
                if (context != null && context instanceof BaseActivity) {
                    RenameDialogUtil.showRenameDialog((BaseActivity) context,
                            nameText.getText().toString(), new RenameDialogUtil.RenameCallback() {
                                @Override
                                public void onRenamed(String name) {
                                    setProjectName(name);
                                    if (renameListener != null) {
                                        renameListener.onRename(name);
                                    }
                                }
                            });
                } else {
                    Logger.error("click rename button mContext illegal>error!");
                }
            }
            return;
        }
        actionListener.canSelectFormat(selectedFormat);
    }

    /**
     * canSelectFormat lets the host allow or refuse a format. onShare receives the format, grid
     * position, platform, and the password or null. onFolderClick fires from the folder row, and
     * onDelete fires after the user confirms password removal.
     */
    public interface ShareActionListener {
        boolean canSelectFormat(int format);

        void onShare(int format, int index, SharePlatform platform, String password);

        void onFolderClick();

        void onDelete();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnRenameListener {
        void onRename(String name);
    }
}
