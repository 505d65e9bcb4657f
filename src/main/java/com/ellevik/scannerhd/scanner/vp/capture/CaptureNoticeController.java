/*
 * Shows and hides the capture screen's overlay hints: an ID-card framing mask with front or back
 * wording, a screen-capture tip and a wipe-writing tip. All of them share one root layout. That
 * layout comes from a ViewStub inflated by the first show call; hide calls never inflate, and
 * setViewVisibility skips null views, so hiding before inflation does nothing. Because the root is
 * shared, hiding any one hint also hides any other hint inside it. Taps go to a
 * CaptureNoticeListener: the wipe button calls onWipeWritingClick and the other clickable views
 * call onCaptureClick.
 */
package com.ellevik.scannerhd.scanner.vp.capture;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.IdCardMaskView;

import androidx.core.content.ContextCompat;
import app.file.ImageLoader;

/**
 * 负责拍照页面的各种 提示notice的显示隐藏规则
 */

public class CaptureNoticeController {
    private View anchorView;
    private Activity activity;
    private CaptureNoticeListener listener;
    /**
     * Non-null once the stub has been found; it acts as the guard that limits inflation to a
     * single time.
     */
    private ViewStub captureNoticeStub;
    private RelativeLayout noticeRootView;
    private LinearLayout idCardNoticeView;

    // 证件号码排版的蒙层
    private IdCardMaskView idCardMaskView;
    private Button startMakeIdCardButton;

    // 截屏提示页
    private View screenTipView;
    // 擦写提示页面
    private View wipeTipView;
    private RelativeLayout gotoCaptureButton;
    // 跳转到擦写的按钮
    private RelativeLayout gotoWipeButton;
    // 擦写提示page 的动效播放
    private ImageView wipeAnimView;
    // 擦写提示page 动效右上角的VIP字样图标
    private ImageView wipeVipIcon;
    // 动效右上角的限时免费图标
    private ImageView limitFreeIcon;

    public CaptureNoticeController(View anchorView, Activity activity, CaptureNoticeListener listener) {
        this.anchorView = anchorView;
        this.activity = activity;
        this.listener = listener;
    }

    /*
     * inflate notice 模块的布局
     * */
    private void inflateNotice() {
        // A ViewStub leaves its parent when inflated, so a second inflate would fail; this return
        // prevents it. If the stub is not found, the field stays null and the lookup is retried on
        // the next show call.
        if (captureNoticeStub != null) return;
        captureNoticeStub = anchorView.findViewById(R.id.id_view_stub_capture_mode_notice);
        if (captureNoticeStub != null) {
            View noticeView = captureNoticeStub.inflate();
            noticeRootView = noticeView.findViewById(R.id.id_ll_capture_notice_root_view);
            idCardNoticeView = noticeView.findViewById(R.id.id_rl_capture_id_card_notice);
            screenTipView = noticeView.findViewById(R.id.ll_capture_screen_tip);
            wipeTipView = noticeView.findViewById(R.id.ll_capture_wipe_writing_tip);
            // The notice card, the start button and the go-to-capture button all call
            // onCaptureClick. The null check makes taps do nothing when no listener was given.
            idCardNoticeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCaptureClick();
                    }
                }
            });

            startMakeIdCardButton = noticeView.findViewById(R.id.id_capture_start_make_id_card);
            startMakeIdCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCaptureClick();
                    }
                }
            });


            // 文字提示按钮
            gotoCaptureButton = noticeView.findViewById(R.id.rl_btn_goto_capture_screen);
            gotoWipeButton = noticeView.findViewById(R.id.rl_btn_goto_wipe_writing);
            wipeAnimView = noticeView.findViewById(R.id.iv_wipe_writing_anim);
            ImageLoader.loadWebpWithFrameFix(activity, wipeAnimView, R.mipmap.wipe_writing_notice_anim,
                    false);

            wipeVipIcon = noticeView.findViewById(R.id.iv_wipe_writing_vip);
            // Both badges are hidden at inflation, and nothing in this class shows them again.
            wipeVipIcon.setVisibility(View.GONE);
            limitFreeIcon = noticeView.findViewById(R.id.iv_limit_free);
            limitFreeIcon.setVisibility(View.GONE);

            gotoCaptureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCaptureClick();
                    }
                }
            });
            gotoWipeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onWipeWritingClick();
                    }
                }
            });

            // id card mask view
            idCardMaskView = noticeView.findViewById(R.id.id_iv_capture_id_card_bg);
        }
    }

    /*
     * 设置显示证件提示页面的信息
     */
    private void updateIdCardMask(int drawableResId, int textResId) {
        // The mask is null until inflation, so an update made while hiding before any show does
        // nothing.
        if (idCardMaskView == null) {
            return;
        }
        idCardMaskView.setMaskDrawable(ContextCompat.getDrawable(BaseApplication.getInstance(), drawableResId));
        idCardMaskView.setMaskText(BaseApplication.getInstance().getResources().getString(textResId));
    }

    /*
    * 显示证件提示内容的一些子模块的显示隐藏
    * */
    private void showIdCardNotice(boolean isShow) {
        // The notice card is hidden in both branches; only the mask and the root follow isShow.
        if (isShow) {
            inflateNotice();
            setViewVisibility(idCardMaskView, View.VISIBLE);
            setViewVisibility(noticeRootView, View.VISIBLE);
        } else {
            setViewVisibility(idCardMaskView, View.GONE);
            setViewVisibility(noticeRootView, View.GONE);
        }
        setViewVisibility(idCardNoticeView, View.GONE);
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /*
     * 返回当前证件蒙层的框框的位置
     */
    public Rect getIdCardRect() {
        // Before inflation there is no mask, so callers get an all-zero Rect instead of null.
        return idCardMaskView != null ? idCardMaskView.getIdCardRect() : new Rect(0, 0, 0, 0);
    }

    /*
    * 截屏提示页相关控制
    * */
    public void setScreenTipVisible(boolean isShow) {
        if (isShow) {
            inflateNotice();
            setViewVisibility(noticeRootView, View.VISIBLE);
        } else {
            setViewVisibility(noticeRootView, View.GONE);
        }
        // Only the root and this tip change. Showing the screen tip does not hide the ID-card or
        // wipe views that may still be visible inside the root.
        setViewVisibility(screenTipView, isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the root follows isShow. The notice card and the mask are hidden in both cases, so this
     * method never makes ID-card content visible.
     */
    public void setIdCardNoticeVisible(boolean isShow) {
        if (isShow) {
            inflateNotice();
            setViewVisibility(noticeRootView, View.VISIBLE);
        } else {
            setViewVisibility(noticeRootView, View.GONE);
        }
        setViewVisibility(idCardNoticeView, View.GONE);
        setViewVisibility(idCardMaskView, View.GONE);
    }

    /**
     * 显示背面拍照的提示说明
     *
     * @param isShow 是否显示
     */
    public void showBackPageNotice(boolean isShow) {
        // Visibility is applied first, so on the first show the mask has been inflated before its
        // drawable and text are set. When hiding, the mask still receives the back-page content.
        showIdCardNotice(isShow);
        updateIdCardMask(R.drawable.ic_capture_back_page, R.string.id_card_notice_back);
    }

    /**
     * Same order as showBackPageNotice, with the front-page drawable and text.
     */
    public void showFrontPageNotice(boolean isShow) {
        showIdCardNotice(isShow);
        updateIdCardMask(R.drawable.ic_capture_front_page, R.string.id_card_notice_front);
    }

    /*擦写提示页相关控制*/
    public void setWipeTipVisible(boolean visible) {
        if (visible) {
            inflateNotice();
            setViewVisibility(noticeRootView, View.VISIBLE);
        } else {
            setViewVisibility(noticeRootView, View.GONE);
        }
        // Only the root and the wipe tip change; any other hint inside the root keeps its own
        // visibility.
        setViewVisibility(wipeTipView, visible ? View.VISIBLE : View.GONE);
    }

    // 综合各种提示蒙层的点击回调
    public interface CaptureNoticeListener {
        void onWipeWritingClick();

        void onCaptureClick();
    }
}
