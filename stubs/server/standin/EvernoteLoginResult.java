/*
 * Test host, not the app's code: the Evernote SDK's login task (2.0.0-RC3, the one 2.x version served) waits on a
 * latch for the result of its authorization page, but its onActivityResult counts the latch down before it stores
 * the result code and data, so a task thread that wakes first reads no result and the sign-in fails although the
 * user approved it (seen under load, about one run in twelve). This shadow (robolectric.properties; naming it there
 * has Robolectric instrument the task class alone, so the login activity stays as the SDK built it and the task
 * library finds its public result method) stores them first, so the host hands the result on as a phone that wins
 * that race does.
 */
package standin;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

@Implements(className = "com.evernote.client.android.login.EvernoteLoginTask", isInAndroidSdk = false)
public class EvernoteLoginResult {

    @RealObject
    private Object task;

    @Implementation
    public void onActivityResult(int resultCode, Intent data) {
        ReflectionHelpers.setField(task, "mResultCode", resultCode);
        ReflectionHelpers.setField(task, "mData", data);
        CountDownLatch latch = ReflectionHelpers.getField(task, "mResultCountDownLatch");
        if (latch != null) {
            latch.countDown();
        }
    }
}
