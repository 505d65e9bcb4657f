/*
 * Drives the QR scanning mode of the capture screen. It has two parts, each built on first use: a
 * scan view inflated from a ViewStub by startScan, and a result panel looked up by showResult.
 * showResult stores the decoded text, shows the panel and hides the scanner's tip; hideResult
 * hides the panel and restores the tip. The panel buttons read the stored text when tapped, so
 * they act on the latest text passed to showResult. Stop and hide calls do nothing before their
 * parts exist.
 */
package com.ellevik.scannerhd.scanner.vp.capture;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.qrcode.view.DecodeScanViewWithoutSurfaceViewExp;

import logging.Logger;

/*
 * 扫码模式的显示隐藏全部放在这里
 * */
public class QrcodeModeController {
    private View anchorView;
    private Activity activity;
    private QrcodeResultListener listener;
    private ViewStub qrcodeStub;
    // 扫码到的最终结果
    private String resultContent;
    // 扫描框控件
    private DecodeScanViewWithoutSurfaceViewExp scanView;
    private FrameLayout resultLayer;
    private TextView resultText;
    private LinearLayout copyButton;
    private LinearLayout shareButton;
    private LinearLayout openButton;
    private ImageView closeButton;
    private ImageView blurBackground;

    public QrcodeModeController(View anchorView, Activity activity, QrcodeResultListener listener) {
        this.anchorView = anchorView;
        this.activity = activity;
        this.listener = listener;
    }

    /*
    * 只初始化一次扫码结果相关的布局
    * */
    private void inflateResultPanel() {

        // resultLayer also serves as the "already set up" flag, so views are looked up and
        // listeners attached only once.
        if (resultLayer == null) {
            resultLayer = anchorView.findViewById(R.id.id_rl_qrcode_show_result);
            blurBackground = anchorView.findViewById(R.id.iv_blur_bg);
            blurBackground.setBackground(activity.getDrawable(R.drawable.qr_code_bg));
            closeButton = anchorView.findViewById(R.id.id_rl_qrcode_show_close);
            resultText = anchorView.findViewById(R.id.id_tv_qrcode_show_result);
            copyButton = anchorView.findViewById(R.id.id_ll_qrcode_show_result_copy);
            shareButton = anchorView.findViewById(R.id.id_ll_qrcode_show_result_share);
            openButton = anchorView.findViewById(R.id.id_ll_qrcode_show_result_open);
            // Closing only notifies the listener; this handler does not hide the panel itself.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCloseResult();
                    }
                }
            });
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCopyResult(resultContent);
                    }
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareResult(resultContent);
                    }
                }
            });

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenResult(resultContent);
                    }
                }
            });
        }
    }

    /*
    * 扫码结果的回调
    * */
    public interface QrcodeResultListener {
        // 关闭结果
        void onCloseResult();

        // 复制结果
        void onCopyResult(String resultContent);

        // 分享结果
        void onShareResult(String resultContent);

        // 打开结果
        void onOpenResult(String resultContent);
    }

    private void inflateScanView() {
        // A stub cannot be inflated twice, so this returns once the stub has been found. If the
        // stub is missing, the field stays null and the lookup is repeated on the next startScan.
        if (qrcodeStub != null) return;
        qrcodeStub = anchorView.findViewById(R.id.id_view_stub_qrcode_mode);
        if (qrcodeStub != null) {
            View qrcodeView = qrcodeStub.inflate();
            scanView = qrcodeView.findViewById(R.id.id_qrcode_scanview);
        } else {
            Logger.log("QrcodeModeController", "mCaptureModeQrcode null.");
        }
    }

    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /*
     * 隐藏扫码结果页
     */
    public void hideResult() {
        // Before any showResult the layer is null, so only the scanner tip is restored.
        setViewVisibility(resultLayer, View.GONE);
        if (scanView != null) {
            scanView.showTip();
        }
    }

    /*
     * 在页面中显示解码结果
     */
    public void showResult(int type, String result) {
        // The panel must be set up first, because resultText is used at the end of this method.
        inflateResultPanel();
        this.resultContent = result;
        setViewVisibility(resultLayer, View.VISIBLE);
        if (scanView != null) {
            scanView.hideTip();
        }

        // type 为 1 时显示打开按钮，否则显示复制按钮
        if (type == 1) {
            // The share button is not toggled here, so it keeps its layout visibility whichever of
            // copy or open is shown.
            setViewVisibility(copyButton, View.GONE);
            setViewVisibility(openButton, View.VISIBLE);
        } else {
            setViewVisibility(copyButton, View.VISIBLE);
            setViewVisibility(openButton, View.GONE);
        }

        resultText.setText(result);
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        // The scan view is inflated here on first use. If the stub is absent, an error is logged
        // and no scan starts.
        inflateScanView();
        if (scanView == null) {
            Logger.error("startScan mDecodeScanViewWithoutSurfaceViewExp is null>error!");
            return;
        }

        scanView.setVisibility(View.VISIBLE);
        scanView.startScan();
    }

    // 停止扫描并隐藏相关布局
    public void stopScanAndHide() {
        // Scanning stops before the view is hidden. If the view was never inflated, both steps do
        // nothing.
        stopScan();
        setViewVisibility(scanView, View.GONE);
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // Does nothing until startScan has inflated the scan view.
        if (scanView == null) return;
        scanView.stopScan();
    }
}
