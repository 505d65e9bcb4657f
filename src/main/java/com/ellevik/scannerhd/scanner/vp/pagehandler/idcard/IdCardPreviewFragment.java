/*
 * Shows one ID-card image in a zoomable PhotoView with crop and watermark buttons, as the view
 * half of an IdCardPresenter. setPresenter must run before setupView, because setupView at once
 * calls presenter.loadImage after showing a loading message. setPreviewHeight and showBitmap let
 * the presenter size and fill the preview. Crop, watermark, save, back and cancel actions are all
 * forwarded to the presenter, which can call back into showWatermarkDialog or showExitDialog.
 * EventBus page events make the presenter reload its data.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.idcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.base.BasePresenter;
import com.ellevik.scannerhd.core.helper.debug.log.util.Logger;
import com.ellevik.scannerhd.core.utils.ClickThrottle;
import com.ellevik.scannerhd.core.view.dialog.InputDialog;
import com.ellevik.scannerhd.core.view.dialog.MessageDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.event.PageFileCreatedEvent;
import com.ellevik.scannerhd.scanner.event.PreEditUpdateEvent;
import com.ellevik.scannerhd.scanner.vp.pagehandler.idcard.IdCardContract.IdCardPresenter;
import com.ellevik.scannerhd.scanner.vp.pagehandler.idcard.IdCardContract.IdCardView;

import org.greenrobot.eventbus.Subscribe;

public class IdCardPreviewFragment extends BaseFragment<IdCardPresenter> implements
        IdCardView {
    private LinearLayout cropLayout, watermarkLayout;
    private TextView cropText, watermarkText;

    private PhotoView photoView;
    private IdCardPresenter presenter;
    private MessageDialog exitDialog;
    private InputDialog watermarkDialog = null;

    public static IdCardPreviewFragment newInstance() {
        return new IdCardPreviewFragment();
    }

    /**
     * Stores the values under this fragment's argument keys. A null fragment is only logged, and
     * no arguments are set.
     */
    public static void bindArguments(Fragment fragment, int opt, int from, int defaultPosition, String folderId) {
        if (fragment == null) {
            Logger.log("setArguments fragment is null>error!");
            return;
        }
        Bundle args = new Bundle();
        args.putInt("key_from_activity", opt);
        args.putInt("key_from_source", from);
        args.putInt("key_show_position", defaultPosition);
        args.putString("key_folderId", folderId);
        fragment.setArguments(args);
    }

    private void initViews(View view) {
        photoView = view.findViewById(R.id.id_pv_id_card_preview);
        cropLayout = view.findViewById(R.id.id_ll_id_card_preview_crop);
        watermarkLayout = view.findViewById(R.id.id_ll_id_card_preview_watermark);
        cropText = view.findViewById(R.id.id_tx_id_card_preview_crop);
        watermarkText = view.findViewById(R.id.id_tx_id_card_preview_watermark);
        setupTexts();
    }

    /**
     * Each click goes straight to the presenter, so the presenter must already be set when the
     * user taps.
     */
    private void bindClickListeners(){
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onCropClick();
            }
        });
        watermarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onWatermarkClick();
            }
        });
    }

    private void showProcessing(){
        showLoading(getResources().getString(R.string.ocr_select_pic_dealing));
        presenter.loadImage();
    }

    /**
     * Also called from onConfigurationChanged, so the title and labels are read again from
     * resources after a configuration change.
     */
    private void setupTexts() {
        setTitle(R.string.id_card_preview_title);
        setRightText(R.string.id_card_preview_right);
        cropText.setText(R.string.ocr_edit_crop);
        watermarkText.setText(R.string.ocr_edit_watermark);
    }

    /**
     * The field stays null until the first call to showWatermarkDialog, hence the check.
     */
    private void dismissWatermarkDialog() {
        if (watermarkDialog != null) {
            watermarkDialog.dismiss();
        }
    }

    /**
     * Returns true so the back press is consumed here, and the presenter decides what happens
     * next.
     */
    @Override
    public boolean onBackPressed() {
        presenter.onBack();
        return true;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setPreviewHeight(int height) {
        // The PhotoView's parent in page_id_card_preview must be a LinearLayout, because the
        // params are cast to LinearLayout.LayoutParams.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) photoView.getLayoutParams();
        params.height = height;
        photoView.setLayoutParams(params);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
    }

    @Override
    public void setupView(View view, Bundle savedInstanceState) {
        // The order matters: the layout is set before the views are looked up, and the listeners
        // are bound last, after loading has started.
        setContentLayout(R.layout.page_id_card_preview);
        initViews(view);
        showProcessing();
        bindClickListeners();
    }

    @Override
    public void setPresenter(IdCardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showWatermarkDialog(String title) {
        // The dialog is prefilled with the title and the cursor is placed at its end, so title
        // must not be null. Input is capped at 20 characters.
        String watermarkTitle = getResources().getString(R.string.id_card_watermark_title);
        InputDialog dialog = new InputDialog(getActivity()).builder().setText(title).setSelection(title.length())
                .setPositiveText(getResources().getString(R.string.save)).setTitle(watermarkTitle).setCancelable(false)
                .setMaxLength(20,false).setHint(getActivity().getResources().getString(R.string.id_card_watermark_title));
        dialog.setOnConfirmListener(new InputDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Hides the dialog and the keyboard first, then dismisses the stored dialog, and
                // only after that hands the entered text to the presenter.
                dialog.hide();
                hideSoftInput(dialog.getEditText(), getActivity());
                dismissWatermarkDialog();
                presenter.setWatermark(dialog.getInputText());

            }
        });
        dialog.setOnInputListener(new InputDialog.OnInputListener() {
            @Override
            public void onInput(DialogInterface dialogInterface, EditText editText) {
                showSoftInput(editText, 20L, getActivity());
            }
        });
        dialog.setOnDismissListener(new InputDialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Reads the field rather than the local dialog; it is set at the end of this
                // method, before the user can dismiss the dialog.
                hideSoftInput(watermarkDialog.getEditText(), getContext());
            }
        });
        dialog.setOnCancelListener(new InputDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
        // Kept in the field so that the confirm and dismiss handlers, and dismissWatermarkDialog,
        // can reach this dialog.
        watermarkDialog = dialog;
    }

    @Override
    public void showExitDialog() {
        Logger.log("showNotSaveDataDialog");
        // The dialog is built once and reused on later calls. It can't be cancelled by back or an
        // outside touch, so the user must choose; only "yes" reaches the presenter, through
        // confirmExit.
        if (exitDialog == null) {
            exitDialog = new MessageDialog(getHostActivity()).builder()
                    .setTitle(getString(R.string.hint))
                    .setMessage(getString(R.string.id_card_exit_tips))
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.confirmExit();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
        exitDialog.show();
    }

    @Override
    protected BasePresenter getPresenter() {
        return presenter;
    }

    /**
     * Cancel from the title bar takes the same path as the back key.
     */
    @Override
    protected void onCancel() {
        presenter.onBack();
    }

    @Override
    protected void onSaveClick() {
        // Taps that ClickThrottle.isFastClick(1000) reports as too quick are dropped, so a rapid
        // double tap doesn't call save twice.
        if(ClickThrottle.isFastClick(1000))
            return;
        presenter.save();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupTexts();
    }

    @Subscribe
    public void onEventMainThread(PageFileCreatedEvent event) {
        Logger.log("EBAllPageFileCreated!!");
        // An event can arrive while no presenter is set, so the reload is skipped in that case.
        if (presenter != null) {
            presenter.reloadData();
        }
    }

    /**
     * 图片编辑完成后的刷新数据
     */
    @Subscribe
    public void onEventMainThread(PreEditUpdateEvent event) {
        // Only a non-negative from value other than 10012 triggers a reload with a loading
        // message. For example, from=5 reloads, while from=-1 or from=10012 is only logged.
        if (event.getFrom() >= 0 && event.getFrom() != 10012){
            showLoading(getResources().getString(R.string.ocr_select_pic_dealing));
            Logger.log("EBPreEditProjectDetailUpdate!! from=" + event.getFrom());
            if (presenter != null) {
                presenter.reloadData();
            }
        }else {
            Logger.log("EBPreEditProjectDetailUpdate:not deal!! from=" +event.getFrom());
        }
    }

}
