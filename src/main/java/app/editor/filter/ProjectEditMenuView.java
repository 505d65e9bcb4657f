/*
 * Drives the bottom menu bar of the project edit screen. It binds the bar's views from
 * R.layout.view_project_edit_bottom, passes each tap through a debounce and a
 * PrivacyPolicyPresenter check, and then calls the EditActionListener method that matches the
 * tapped view's id. showExportDialog asks VipManager for the user's VIP state and, on either
 * outcome, calls updateMenuState to show or hide the excel and word status texts. The view fields
 * are set only in onViewCreated, so the other methods must not be called before it runs.
 */
package app.editor.filter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.BottomMenuItem;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import analytics.labels.AnalysisManager;
import app.file.ClickUtils;
import app.privacy.PrivacyPolicyPresenter;
import logging.Logger;
import pageedit.EditActionListener;
import ui.base.ViewController;

/** 工作台底部菜单栏 */
public class ProjectEditMenuView extends ViewController implements View.OnClickListener {
  private static final String TAG = "bg.a";
  private RelativeLayout rootLayout;

  BottomMenuItem editMenuItem;

  LinearLayout ocrResultLayout;
  private BottomMenuItem extractMenuItem;
  private BottomMenuItem sortMenuItem;
  private LinearLayout exportLayout;
  private BottomMenuItem excelOcrItem;
  private TextView excelAlreadyText;
  private TextView wordAlreadyText;
  private View translationView;
  private BottomMenuItem watermarkMenuItem;
  private View textOcrView;
  private BottomMenuItem wordMenuItem;
  private ImageView ocrIcon;
  private RelativeLayout subMenuLayout;
  private boolean menuShown = false;
  EditActionListener editListener;
  private PrivacyPolicyPresenter settingsHost;

  /**
   * editListener may be null, because every dispatch in onClick checks it first. settingsHost is
   * called on each tap without a check, so it must be non-null before any view is clicked.
   */
  public ProjectEditMenuView(
      Context context,
      EditActionListener editListener,
      PrivacyPolicyPresenter settingsHost) {
    super(context);
    this.editListener = editListener;
    this.settingsHost = settingsHost;
  }

  @Override
  protected void onViewCreated(View rootView) {
    // Every id looked up here must exist in the inflated layout. A missing clickable view leaves
    // its field null, and its setOnClickListener call below then throws.
    rootLayout = (RelativeLayout) rootView.findViewById(R.id.id_ll_edit_project_common_bar);
    editMenuItem = (BottomMenuItem) rootView.findViewById(R.id.edit_layout);
    ocrResultLayout = (LinearLayout) rootView.findViewById(R.id.ll_ocr_result);
    excelOcrItem = (BottomMenuItem) rootView.findViewById(R.id.ll_excel_ocr);
    excelAlreadyText = (TextView) rootView.findViewById(R.id.tv_excel_already);
    wordAlreadyText = (TextView) rootView.findViewById(R.id.tv_word_already);
    translationView = rootView.findViewById(R.id.ll_translation);
    exportLayout = rootView.findViewById(R.id.ll_export);
    extractMenuItem = rootView.findViewById(R.id.menu_extract);
    sortMenuItem = rootView.findViewById(R.id.menu_sort);
    watermarkMenuItem = rootView.findViewById(R.id.menu_add_watermark);
    watermarkMenuItem.setOnClickListener(this);
    textOcrView = rootView.findViewById(R.id.ll_text_ocr);
    wordMenuItem = rootView.findViewById(R.id.menu_word);
    ocrIcon = rootView.findViewById(R.id.iv_continue_add);
    subMenuLayout = rootView.findViewById(R.id.sub_menu);

    // All ten clickable views, watermarkMenuItem above included, share this one listener. onClick
    // tells them apart by view id, so a view added here also needs a matching branch there.
    textOcrView.setOnClickListener(this);
    wordMenuItem.setOnClickListener(this);
    excelOcrItem.setOnClickListener(this);
    translationView.setOnClickListener(this);
    editMenuItem.setOnClickListener(this);
    ocrIcon.setOnClickListener(this);
    exportLayout.setOnClickListener(this);
    sortMenuItem.setOnClickListener(this);
    extractMenuItem.setOnClickListener(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.view_project_edit_bottom;
  }

  /**
   * excelEnabled and wordEnabled become the showExcel and showWord arguments of updateMenuState
   * once VipManager reports back. A failed VIP load passes isVip as false. The menu changes in the
   * VipManager callback, not in this method itself.
   */
  public void showExportDialog(
      boolean showExcel,
      boolean excelEnabled,
      boolean showWord,
      boolean wordEnabled,
      boolean extraFlag) {
    Logger.debug(TAG, " excel: " + excelEnabled + " word:" + wordEnabled);
    VipManager vipManager =
        new VipManager(
            new VipManager.VipStateListener() {
              @Override
              public void onVipLoadFailed() {
                updateMenuState(excelEnabled, wordEnabled, false);
              }

              @Override
              public void onVipLoaded(UserVipInfo userVipInfo) {
                updateMenuState(excelEnabled, wordEnabled, userVipInfo.isUserVip());
              }
            });

    vipManager.refreshVipSilently();
  }

  public void setSubMenuVisibility(int visibility) {
    subMenuLayout.setVisibility(visibility);
  }

  /**
   * GONE, unlike INVISIBLE, also frees the text's space in the layout. Both items' VIP badges are
   * turned off on every call, whatever flags are passed.
   */
  public void updateMenuState(boolean showExcel, boolean showWord, boolean isVip) {
    excelAlreadyText.setVisibility(showExcel ? View.VISIBLE : View.GONE);
    wordAlreadyText.setVisibility(showWord ? View.VISIBLE : View.GONE);
    wordMenuItem.setShowVip(false);
    excelOcrItem.setShowVip(false);
  }

  @Override
  public void onClick(View view) {
    // A tap that ClickUtils counts as within 300 of the previous one is logged and ignored here,
    // before any privacy check starts.
    if (ClickUtils.isClickWithin(300)) {
      Logger.debug(TAG, " fast click: ");
      return;
    }

    // Actions run only when the check reports success. A failed or canceled check ends the tap
    // with no action and no analytics event.
    settingsHost.checkAndCallback(
        getContext(),
        new PrivacyPolicyPresenter.ResultCallback() {
          @Override
          public void onResult(boolean isSuccess, boolean isCanceled) {
            if (isSuccess) {
              int id = view.getId();
              if (id == R.id.edit_layout) {
                if (editListener != null) {
                  // The detailEdit event is sent only when a listener exists, whereas detailCap
                  // below is sent for a continue-add tap even when the listener is null.
                  AnalysisManager.eventAction("detailEdit");
                  editListener.onEditClick();
                }
              } else if (id == R.id.ll_excel_ocr) {
                if (editListener != null) {
                  editListener.onExcelOcrClick();
                }
              } else if (id == R.id.ll_translation) {
                if (editListener != null) {
                  editListener.onTranslationClick();
                }
              } else if (id == R.id.ll_text_ocr) {
                if (editListener != null) {
                  editListener.onTextOcrClick();
                }
              } else if (id == R.id.iv_continue_add) {
                AnalysisManager.eventAction("detailCap");
                if (editListener != null) {
                  editListener.onContinueAddClick();
                }
              } else if (id == R.id.ll_export) {
                if (editListener != null) {
                  editListener.onExportClick();
                }
              } else if (id == R.id.menu_word) {
                if (editListener != null) {
                  editListener.onWordClick();
                }
              } else if (id == R.id.menu_sort) {
                if (editListener != null) {
                  editListener.onSortClick();
                }
              } else if (id == R.id.menu_extract) {
                if (editListener != null) {
                  editListener.onExtractClick();
                }
              } else if (id == R.id.menu_add_watermark) {
                if (editListener != null) {
                  editListener.onAddWatermarkClick();
                }
              }
            }
          }
        });
  }
}
