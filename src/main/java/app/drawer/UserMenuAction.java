/*
 * Drawer entry for the user item. With no logged-in user it opens the login page and returns
 * false. Otherwise it opens the personal center when an email is bound, or the email page if not,
 * and returns true. Each page is started from the activity on top of ActivityStack.
 */
package app.drawer;

import analytics.manager.ActivityStack;
import com.ellevik.scannerhd.cloud.email.EmailActivity;
import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.cloud.user.PersonalCenterActivity;
import user.UserManager;

public class UserMenuAction extends MenuAction {

    @Override
    public boolean execute() {
        if (!UserManager.getInstance().isLoggedIn()) {
            LoginMainActivity.start(ActivityStack.getInstance().getTopActivity(), 5, 6);
            return false;
        }

        if (UserManager.getInstance().isEmailBound()) {
            PersonalCenterActivity.start(ActivityStack.getInstance().getTopActivity());
        } else {
            EmailActivity.launchEmailPage(ActivityStack.getInstance().getTopActivity(), 0, "icon");
        }
        return true;
    }
}
