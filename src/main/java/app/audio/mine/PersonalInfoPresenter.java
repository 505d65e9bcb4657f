/*
 * Declares a presenter bound to PersonalInfoView whose one operation is refreshData.
 */
package app.audio.mine;

import mvp.Presenter;

public interface PersonalInfoPresenter extends Presenter<PersonalInfoView> {
    void refreshData();
}
