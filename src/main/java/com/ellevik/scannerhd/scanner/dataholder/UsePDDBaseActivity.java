/*
 * Base activity that pushes each created instance onto the shared ActivityStack and pops it on
 * destroy. Every onCreate installs the same static listener, which removes the project detail edit
 * from ProjectEditCache when the stack reports it is empty.
 */
package com.ellevik.scannerhd.scanner.dataholder;

import android.os.Bundle;

import com.ellevik.scannerhd.scanner.vp.setting.applock.password.unlock.CheckLockAfterLaunchActivity;

import ui.ActivityStack;
import ui.ProjectEditCache;

public class UsePDDBaseActivity extends CheckLockAfterLaunchActivity {

    private static ActivityStack.ClearListener clearListener = new ActivityStack.ClearListener() {
        @Override
        public void onEmpty() {
            ProjectEditCache.removeDetailEdit();
        }
    };

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before the push, so it is in place for any later pop that empties
        // the stack.
        ActivityStack.getInstance().setListener(clearListener);
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().pop(this);
    }
}
