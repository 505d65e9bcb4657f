/*
 * Declares the view paired with PersonalInfoPresenter: it supplies its host Activity, shows a
 * message string and displays a PersonalInfo bean.
 */
package app.audio.mine;

import android.app.Activity;

import com.ellevik.scannerhd.core.user.bean.PersonalInfo;

import mvp.View2;

public interface PersonalInfoView extends View2<PersonalInfoPresenter> {
    Activity getHostActivity();

    void showMessage(String message);

    void showPersonalInfo(PersonalInfo bean);
}
