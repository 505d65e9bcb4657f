/*
 * Fragment for drawing a new signature and saving it. initContent builds the content layout, wires
 * up the drawing view and the two in-layout buttons, then disables save until the first stroke.
 * Saving hands the padded signature bitmap to the attached presenter. onSaveSuccess broadcasts the
 * result on EventBus as a SignatureWrapper and closes the activity.
 */
package com.ellevik.scannerhd.scanner.vp.signature.add;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ClickUtils;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.cache.business.signature.Signature;
import com.ellevik.scannerhd.scanner.view.DrawSignatureView;

import addsignature.AddSignaturePresenter;
import addsignature.AddSignatureView;

import app.signature2.SignatureWrapper;
import mvp.Presenter;

import org.greenrobot.eventbus.EventBus;

public class AddSignatureFragment extends BaseFragment<AddSignaturePresenter> implements AddSignatureView {

    /**
     * Set only by attachPresenter; while it is null, save taps do nothing.
     */
    private AddSignaturePresenter presenter;
    private DrawSignatureView signatureView;
    private TextView tipView;

    private void resetSaveButton() {
        updateSaveButton(false);
    }

    private void initViews() {
        // 标题栏
        setTitleBarVisibility(View.GONE);
        setMidText(R.string.add_signature);
        setLeftText(R.string.cancel);
        setRightTextRes(R.string.save);
        // 内容区
        addContentLayout(R.layout.page_add_signature);
        tipView = (TextView) findChildView(R.id.tv_tip);
        signatureView = (DrawSignatureView) findChildView(R.id.draw_signature_view);
        // Only the start of drawing is reported, so save becomes enabled on the first stroke and
        // nothing on this page disables it again.
        signatureView.setOnDrawStateListener(new DrawSignatureView.DrawStateListener() {
            @Override
            public void onDrawStarted() {
                // 绘制后，隐藏提示语
                tipView.setVisibility(View.GONE);
                // 绘制完成后，更新保存按钮的 UI 状态
                updateSaveButton(true);
            }
        });
        // The title bar is hidden, so these in-layout cancel and confirm views stand in for it and
        // call the same left and right handlers.
        findChildView(R.id.tv_cancel_sign).setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                onLeftClick();
            }
        });
        findChildView(R.id.tv_confirm_sign).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    public static AddSignatureFragment newInstance() {
        return new AddSignatureFragment();
    }

    /**
     * Keeps the in-layout confirm view and the title-bar right item in step: both are enabled with
     * black text, or both are disabled with gray text. Needs the content layout added and the
     * fragment attached, since it looks up a child view and reads colors through the activity.
     */
    private void updateSaveButton(boolean canClick) {
        findChildView(R.id.tv_confirm_sign).setEnabled(canClick);
        if (canClick) {
            setRightClickable(true);
            setRightTextColor(getActivity().getResources().getColor(R.color.black));
        } else {
            setRightClickable(false);
            setRightTextColor(getActivity().getResources().getColor(R.color.text_gray));
        }
    }

    @Override
    protected void onLeftClick() {
        getActivity().finish();
    }

    @Override
    protected void onRightClick() {
        // The padded bitmap goes to the presenter with the activity as context, and a successful
        // save comes back through onSaveSuccess.
        super.onRightClick();
        if (presenter != null) {
            presenter.saveSignature(getActivity(), signatureView.getSignatureWithPaddingBitmap());
        }
    }

    @Override
    protected String createPageTag() {
        return "newSignature";
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void onSaveSuccess(Signature signature) {
        // The signature list page subscribes to SignatureWrapper and re-queries its list when this
        // event arrives.
        EventBus.getDefault().post(new SignatureWrapper(signature));
        getActivity().finish();
    }

    @Override
    public void attachPresenter(AddSignaturePresenter p) {
        presenter = p;
    }

    @Override
    public void initContent(View contentView, Bundle savedInstanceState) {
        initViews();
        // Runs after initViews because updateSaveButton looks up a view that exists only once the
        // content layout is added.
        resetSaveButton();
    }
}
