/*
 * Decodes a camera frame or a picked image and, when text comes back, plays beep and vibration
 * feedback before passing the text to a QrcodeLoginParser that wraps the caller's callback. An
 * image that is null, unreadable or undecodable ends with notifyFinished instead. A camera frame
 * that fails to decode returns without calling the callback. The beep player is created lazily on
 * the first successful decode with beeping enabled and is then kept for later decodes.
 */
package app.scan;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;

import camera.CameraManager;
import app.file.BitmapUtils;
import app.file.ScreenUtils;
import qrcode.login.QrcodeLoginParser;
import qrcode.login.QrcodeParseCallback;
import qrcode.login.QrcodeParser;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ScanHandler {

    private Context context;
    // 蜂鸣声播放器
    private MediaPlayer beepPlayer;
    // 是否启用蜂鸣声
    private boolean playSoundEnabled = false;
    private boolean vibrateEnabled = false;

    /**
     * Applied to both the left and right channels when the player is prepared.
     */
    private float beepVolume = 0.10f;
    // 振动持续时间
    private long vibrateDuration = 200L;
    private QrcodeParser callback;
    private HintedBarcodeDecoder decoder;

    public ScanHandler(Context context, QrcodeParseCallback callback) {
        this.context = context;
        this.decoder = new HintedBarcodeDecoder(context);
        this.callback = new QrcodeLoginParser(callback);
    }

    /**
     * 播放扫描成功的提示音和振动
     */
    private void playFeedback() {
        initBeep();
        playBeepAndVibrate();
    }

    private void initBeep() {
        // 根据设置初始化蜂鸣声播放器
        playSoundEnabled = CameraManager.getInstance().isBeepEnabled();
        if (playSoundEnabled && beepPlayer == null) {
            try {
                if (null != context)
                    ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            } catch (Exception e) {
                e.printStackTrace();
            }
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(beepVolume, beepVolume);
                beepPlayer.prepare();
            } catch (IOException ioe) {
                // On a failed load the player is dropped, so the next success tries to build it
                // again.
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        //播放声音
        if (playSoundEnabled && null != beepPlayer) {
            beepPlayer.start();
        }
        //是否震动
        if (vibrateEnabled) {
            try {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(vibrateDuration);
            } catch (Exception e) {}
        }
    }

    public void decodeFrame(byte[] data, int width, int height) {
        String result = decoder.decodeToString(data, width, height);
        if (TextUtils.isEmpty(result))
            return;
        playFeedback();
        callback.parse(result);
    }

    public void decodeImage(Uri imageUri) {
        if (null == imageUri) {
            callback.notifyFinished();
            return;
        }
        Bitmap bitmap = null;
        try {
            // The image is sampled down to about screen size before decoding. If the file is
            // missing, the bitmap stays null, decodeBitmap returns null, and the empty-result
            // branch calls notifyFinished.
            bitmap = BitmapUtils.decodeSampledBitmap(context, imageUri,
                    ScreenUtils.getScreenWidth(BaseApplication.getInstance()),
                    ScreenUtils.getScreenHeight(BaseApplication.getInstance()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        String result = decoder.decodeBitmap(bitmap);
        if (TextUtils.isEmpty(result)) {
            callback.notifyFinished();
            return;
        }
        playFeedback();
        callback.parse(result);
    }

    /**
     * 播放完成后将播放位置重置为0
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each play lets the next start() replay the beep from its beginning.
            mediaPlayer.seekTo(0);
        }
    };

}
