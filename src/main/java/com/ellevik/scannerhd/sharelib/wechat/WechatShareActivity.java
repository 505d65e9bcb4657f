/*
 * Sends one item described by ShareState to WeChat through the WeChat open SDK, then closes.
 * onCreate registers the API and posts shareContent to run once the window's view is attached.
 * shareContent picks image, file, webpage or text from the ShareState.getFileCount value and
 * builds a WXMediaMessage. sendMessage wraps that message in a request whose scene depends on
 * ShareState's request code. File and image paths pass through toShareableUri, which grants WeChat
 * read access to a content Uri when the installed WeChat supports it. onDestroy clears ShareState.
 */
package com.ellevik.scannerhd.sharelib.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ellevik.scannerhd.sharelib.BaseShareActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import app.share4.FileUriUtils;
import app.share4.ShareState;

public class WechatShareActivity extends BaseShareActivity {

    private static String TAG = "WechatShareActivity";

    /**
     * IWXAPI 是第三方app和微信通信的openapi接口
     */
    private IWXAPI wxApi;

    /**
     * PNG is lossless, so the quality value 100 has no effect on the output; when needRecycle is
     * true the bitmap must not be used after this call.
     */
    private byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 当前微信版本是否支持分享文件Uri
     */
    private boolean isFileUriSupported(Context context) {
        // The installed WeChat's supported API level is compared with a fixed minimum; below it,
        // raw paths are shared.
        int supportApi = wxApi.getWXAppSupportAPI();

        if (supportApi >= 0x27000D00) {
            return true;
        }
        return false;
    }

    /**
     * 微信支持时，把文件路径转换成已授权给微信读取的Uri
     */
    private String toShareableUri(String path) {
        // Starts as the raw path, which is returned unchanged when WeChat lacks support or no Uri
        // can be made.
        String uriString = path;

        if (isFileUriSupported(this)) {
            Uri uri = FileUriUtils.getUri(this, path);
            if (uri == null) {
                return path;
            }
            //add read permisson in nougat
            if (FileUriUtils.isNougatOrLater()) {
                // On Nougat and later, WeChat needs an explicit read grant for this Uri; earlier
                // versions use the Uri without one.
                grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            uriString = uri.toString();
        }
        return uriString;
    }

    private int getScene() {
        // Every request code other than 1 shares to a chat session.
        int scene = SendMessageToWX.Req.WXSceneSession; //分享给朋友
        int requestCode = ShareState.getRequestCode();
        if (requestCode == 1) {
            scene = SendMessageToWX.Req.WXSceneTimeline; //分享到朋友圈
        }
        return scene;
    }

    private void registerWxApi() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void sendMessage(WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the request's transaction id.
        req.transaction = "" + System.currentTimeMillis();//即transaction字段
        req.message = msg;
        req.scene = getScene();
        wxApi.sendReq(req);
    }

    private void shareFile(String path, String fileName) {
        if (TextUtils.isEmpty(path)) {
            Log.d(TAG, "shareFile path is null");
            return;
        }

        WXFileObject fileObject = new WXFileObject();
        // 1024 * 1024 * 10 = 10,485,760 bytes.
        fileObject.setContentLengthLimit(1024 * 1024 * 10);//10m
        fileObject.setFilePath(toShareableUri(path));

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = fileObject;
        message.title = fileName;

        sendMessage(message);
    }

    private void shareImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            Log.e(TAG, "shareImage path is null");
            return;
        }

        WXImageObject imgObj = new WXImageObject();//微信图片对象
        imgObj.setImagePath(toShareableUri(imagePath));

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        sendMessage(msg);
    }

    private void shareText() {
        WXTextObject textObj = new WXTextObject();
        // For text the subject becomes the body and the title the description, while shareWebpage
        // uses the title as title and the subject as description.
        textObj.text = ShareState.getSubject();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = ShareState.getTitle();

        sendMessage(msg);
    }

    private void shareWebpage() {
        WXWebpageObject webpage = new WXWebpageObject();
        // The ShareState extra value is used as the page URL.
        webpage.webpageUrl = ShareState.getExtra();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = ShareState.getTitle();
        msg.description = ShareState.getSubject();

        // The position value is used as a drawable resource id, and only values above 0 add a
        // thumbnail, scaled to 120 by 150 pixels.
        int position = ShareState.getPosition();
        if (position > 0) {
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), position);
            Bitmap bmp = Bitmap.createScaledBitmap(thumb, 120, 150, true);
            // The scaled copy is recycled once its PNG bytes are taken.
            byte[] shareImage = bitmapToBytes(bmp, true);
            msg.thumbData = shareImage;
        }
        sendMessage(msg);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WechatShareActivity.class);
        context.startActivity(intent);
    }

    public void shareContent() {
        String text = ShareState.getText();//文件的path或者图像的Uri
        String fileName = ShareState.getFileName();
        // Any other value sends nothing but still finishes.
        int contentType = ShareState.getFileCount();// 0 image, 1 file, 2 webpage, 3 text
        // Any other value sends nothing but still finishes.
        if (contentType == 0) {
            shareImage(text);
        } else if (contentType == 1) {
            shareFile(text, fileName);
        } else if (contentType == 2) {
            shareWebpage();
        } else if (contentType == 3) {
            shareText();
        }

        // Finishes right after the request is sent, whether or not anything was shared, without
        // waiting for WeChat's response.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerWxApi();

        // Posting defers the share until after onCreate returns, so finish() is not called during
        // creation.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                shareContent();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清空已保存的分享参数
        ShareState.reset();
    }
}
