/*
 * Offers a link share built from a ShareInfo. Where LocaleInfo.isInChina holds, it opens a
 * ShareDialog and fills it with items found on a Bolts background thread; elsewhere it goes
 * straight to a system text share. Picking an item sends the share by its type to
 * WeChatShareUtils, ShareManager.shareText or the system text share. Each pick logs two analytics
 * events tagged with the source given to the constructor.
 */
package share;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import analytics.storage.Analytics;
import app.file.LocaleInfo;
import app.file.ShareUtils;
import app.share2.Margins;
import app.share4.ShareManager;
import app.share5.ShareInfo;
import bolts.Continuation;
import bolts.Task;
import share2.ShareDialog;
import wechat.WeChatShareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 分享面板：选择平台后分享链接文案
 */
public class WebSharePanel implements ShareDialog.OnPlatformSelectListener {

    /**
     * Shows a panel of share types 1 to 4. Where LocaleInfo.isInChina is false, it shares
     * the text through the system instead.
     */
    Context context;
    /**
     * Read on every share action; only showSharePanel checks it for null.
     */
    ShareInfo shareInfo;
    private String source;

    public WebSharePanel(Context context, String source, ShareInfo shareInfo) {
        this.context = context;
        this.source = source;
        this.shareInfo = shareInfo;
    }

    public void showSharePanel() {
        // The show event is tracked only for shares whose content equals that marker string.
        if (shareInfo != null && "bonus2023".equals(shareInfo.getContent())) {
            Analytics.trackEvent("scannerHD_psc_userFissionWindow_sharepanel_show", null);
        }
        if (LocaleInfo.isInChina(context)) {
                // The dialog is shown empty; its items and the select listener arrive later from
                // loadShareItems.
                ShareDialog dialog = new ShareDialog(context);
                dialog.build();
                dialog.show();
                loadShareItems(dialog);
        }else {
            // Outside that locale no panel opens, and the analytics event records the choice as
            // system.
            shareText();
            AnalysisManager.eventActionWithMap(source, AnalyticsParams.getToParams("system"));
        }
    }

    /**
     * Types 1 and 2 are added only when isWeChatInstalled, and type 3 only when isQqInstalled.
     * Type 4 ("more") is always added last, so the list is never empty.
     */
    private void loadShareItems(final ShareDialog dialog) {
        Task.call(new Callable<List<Margins>>() {
            @Override
            public List<Margins> call() throws Exception {
                List<Margins> platformList = new ArrayList<>();
                if (LocaleInfo.isWeChatInstalled(context)) {
                    Margins talkItem = new Margins();
                    talkItem.setIconRes(R.drawable.ic_web_share_wexin_talk);
                    talkItem.setTitleRes(R.string.web_share_wechat_talk);
                    talkItem.setType(1);
                    platformList.add(talkItem);
                    Margins timeLineItem = new Margins();
                    timeLineItem.setIconRes(R.drawable.ic_web_share_wexin_timeline);
                    timeLineItem.setTitleRes(R.string.web_share_wechat_timeline);
                    timeLineItem.setType(2);
                    platformList.add(timeLineItem);
                }
                if (LocaleInfo.isQqInstalled(context)) {
                    Margins qqItem = new Margins();
                    qqItem.setIconRes(R.drawable.ic_web_share_qq);
                    qqItem.setTitleRes(R.string.web_share_wechat_qq);
                    qqItem.setType(3);
                    platformList.add(qqItem);
                }
                Margins moreItem = new Margins();
                moreItem.setIconRes(R.drawable.ic_web_share_more);
                moreItem.setTitleRes(R.string.web_share_wechat_more);
                moreItem.setType(4);
                platformList.add(moreItem);
                return platformList;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<Margins>, Object>() {
            @Override
            public Object then(Task<List<Margins>> task) {
                // Runs on the UI thread. A failure while filling the dialog only prints its trace
                // and leaves the dialog without items.
                try {
                    dialog.setPlatformList(task.getResult());
                    dialog.setOnPlatformSelectListener(WebSharePanel.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    @Override
    public void onPlatformSelected(View view, Margins platform) {
        if (platform == null) {
            return;
        }
        // This local shadows the field, and every case sets it to the field's value.
        String source = "";
        String clickItem = "";

        // Types 1 and 2 differ only in the scene passed to shareToWeChat, 0 and 1. Type 4 and any
        // unknown type fall back to the system text share.
        switch (platform.getType()) {

            case 1:
                shareToWeChat(0);
                clickItem = "wechat";
                source = this.source;
                break;
            case 2:
                shareToWeChat(1);
                clickItem = "moments";
                source = this.source;
                break;
            case 3:
                shareToQq();
                clickItem = "qq";
                source = this.source;
                break;
            case 4:
            default:
                shareText();
                clickItem = "More";
                source = this.source;
                break;
        }
        // Both events fire after the share has been started, and both use the same click label.
        AnalysisManager.eventActionWithMap(source, AnalyticsParams.getToParams(clickItem));
        Map<String, Object> params = new HashMap<>(1);
        params.put("type", clickItem);
        Analytics.trackEvent("scannerHD_psc_userFissionWindow_share_share", params);
    }

    private void shareText() {
        // A null url becomes empty. The title is then appended after a space unless the text
        // already contains it. For example, url u and title t give "u t", while a url that already
        // contains t stays as it is.
        String content = shareInfo.getUrl();
        if (content == null) {
            content = "";
        }
        if (!TextUtils.isEmpty(shareInfo.getTitle()) && !content.contains(shareInfo.getTitle())) {
            content = content + " " + shareInfo.getTitle();
        }
        ShareUtils.shareText(context, context.getResources().getString(R.string.ocr_edit_export), content);
    }

    private void shareToQq() {
        // url and title are joined with a space. An empty or null part is left out.
        String content = TextUtils.isEmpty(shareInfo.getUrl()) ? "" : shareInfo.getUrl();
        if (!TextUtils.isEmpty(shareInfo.getTitle())) {
            content = content.isEmpty() ? shareInfo.getTitle() : content + " " + shareInfo.getTitle();
        }
        ShareManager.shareText(context, shareInfo.getImageUrl(), content);
    }

    public void shareToWeChat(int scene) {
        // scene comes from onPlatformSelected. The image url, url and title come straight from
        // shareInfo, and the about logo resource is passed along with them.
        WeChatShareUtils.share(context, shareInfo.getImageUrl(), shareInfo.getUrl(), 2, scene, R.drawable.about_logo, shareInfo.getTitle());
    }

}
