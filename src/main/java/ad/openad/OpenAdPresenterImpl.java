/*
 * Drives the launch-screen ad. start loads the cached ad's image off the UI thread, shows it, and
 * runs a countdown of about five seconds that reports progress to the view. The screen is left
 * once, either through jumpOver (countdown end, skip, missing image) or through clickAd (following
 * the ad link). Both set finished to stop the countdown and jumped to ignore later calls, lock the
 * app, and close the host activity a second later. The flags are volatile because the countdown
 * loop reads them on a background thread.
 */
package ad.openad;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.request.entity.OpenAdResult;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Callable;

import analytics.labels.AnalysisManager;
import app.file.BitmapUtils;
import app.lock.AppLockHandler;
import app.jump.JumperFactory;
import app.privacy.StartPagePresenterImpl;
import app.melleno.AppStartupTask;
import logging.Logger;
import mvp.BasePresenter;
import bolts.Continuation;
import bolts.Task;

public class OpenAdPresenterImpl extends BasePresenter<OpenAdView> implements OpenAdPresenter {

    /**
     * 是否执行结束
     */
    private volatile boolean finished = false;
    /**
     * 当前倒计时进度
     */
    private volatile int progress = 0;

    /**
     * Guards against leaving twice, for example a tap on skip racing the end of the countdown.
     */
    private volatile boolean jumped = false;

    public OpenAdPresenterImpl(OpenAdView view) {
        super(view);
    }


    private void trackLinkClick(String linkValue){
        // Reports the ad id as the link label; an empty value sends no event.
        if (TextUtils.isEmpty(linkValue)) {
            return;
        }
        HashMap<String,Object> map=new HashMap<>();
        map.put("link",linkValue);
        AnalysisManager.eventActionWithMap("start_screen_click",map);
    }

    private void clearAdCache(){
        // Runs the startup update check from AppStartupTask in the background, so leaving the ad
        // is not held up.
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                AppStartupTask appStartupTask=new AppStartupTask();
                appStartupTask.checkUpdate(view.getHostActivity());
                return null;
            }
        },Task.BACKGROUND_EXECUTOR);
    }

    private void finishAfterDelay() {

        // Finishing a second later, on the UI thread, lets the next screen start before this one
        // goes.
        Task.delay(1000).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) {
                view.getHostActivity().finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 执行倒计时操作，结束后跳过广告
     */
    private void startCountDown() {
        Logger.debug("OpenAdPresenter", "startCountDown:startTIme=" + System.currentTimeMillis());
        Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws InterruptedException {

                progress = 100;
                // 170 steps of 30 ms take about 5.1 s. At step i=85, progress is (100/170)*85 =
                // 50.
                for (int i = 0; i < 170; i++) {
                    if (finished) {
                        Logger.debug("OpenAdPresenter", "startCountDown:countdown break!");
                        // True marks an early stop, so the continuation does not call jumpOver
                        // again.
                        return true;
                    }

                    progress = (int) ((100.0 / 170) * i);
                    reportProgress();

                    Thread.sleep(30);
                }

                // The last loop step, i=169, gives only 99, so the bar is set to full explicitly.
                progress = 100;
                reportProgress();
                return false;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                // A null result means the task failed, for example when the sleep was interrupted.
                // Both that case and a finished countdown leave the ad.
                if (task.getResult() == null || !task.getResult()) {
                    jumpOver();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    private void reportProgress() {
        Task.call(new Callable<Object>() {
            @Override
            public Object call() {
                // The view may be detached by the time the post runs.
                if (isViewAttached()) {
                    view.updateCountdown(progress);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    @Override
    public void jumpOver() {
        if (jumped) {
            Logger.debug("OpenAdPresenter", "clickJumpOver:jumped already!");
            return;
        }
        // finished stops the countdown, and jumped turns later skip or click calls into no-ops.
        finished = true;
        jumped = true;
        Logger.debug("OpenAdPresenter", "clickJumpOver:end=" + System.currentTimeMillis());
        AppLockHandler.setLocked(true);
        // Launches the next screen before this activity is finished after the delay.
        StartPagePresenterImpl.launchFromIntent(view.getHostActivity());
        clearAdCache();
        finishAfterDelay();
    }

    @Override
    public void start() {
        super.start();
        final OpenAdResult openAdResult = OpenAdModel.getCachedOpenAd();
        // Without a stored ad or an existing local media file there is nothing to show, so the
        // screen is left at once.
        if (openAdResult == null
                || TextUtils.isEmpty(openAdResult.getLocal_media_path())
                || !new File(openAdResult.getLocal_media_path()).exists()) {
            Logger.debug("OpenAdPresenter", "start:openAdResult is null or data error! ");
            jumpOver();
            return;
        }

        Task.call(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                // Decoding runs off the UI thread, with 3000 by 3000 as the requested size.
                return BitmapUtils.decodeSampledBitmap(openAdResult.getLocal_media_path(), 3000, 3000);
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) {
                // Nothing is shown or counted down if the view went away during decoding.
                if (!isViewAttached()) {
                    return null;
                }

                // A failed decode leaves the ad rather than showing an empty screen.
                if (task.getResult() == null) {
                    jumpOver();
                    return null;
                }

                view.showAdImage(task.getResult());
                startCountDown();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    @Override
    public void clickAd() {
        if (jumped) {
            Logger.debug("OpenAdPresenter", "clickAd:jumped already!");
            return;
        }

        OpenAdResult openAdResult = OpenAdModel.getCachedOpenAd();

        if (openAdResult == null) {
            Logger.debug("OpenAdPresenter", "clickAd:openAdResult is null or data error! ");
            return;
        }

        // Tracked before the link check, so taps on ads without a link are counted too.
        trackLinkClick(openAdResult.getId() + "");
        String linkValue = openAdResult.getLink_value();
        // A tap on an ad without a link does nothing else, and the countdown keeps running.
        if (!openAdResult.isHasLink()) {
            Logger.debug("OpenAdPresenter",
                    "clickAd:linkValue is null or link type error!"
                            + " type=" + openAdResult.getLink_type()
                            + " linkValue=" + linkValue);
            return;
        }

        // Set before jumping so the countdown cannot call jumpOver in the meantime.
        finished = true;
        jumped = true;

        try {
            AppLockHandler.setLocked(true);
            JumperFactory.createJumper(openAdResult.getLink_type())
                    .jump(view.getHostActivity(), linkValue);
            finishAfterDelay();
        } catch (Exception pE) {
            pE.printStackTrace();
            // jumped is reset so jumpOver passes its guard and still takes the user to the next
            // screen.
            jumped = false;
            jumpOver();
        }
    }
}
