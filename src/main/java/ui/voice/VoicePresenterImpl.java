package ui.voice;

import account.UserConfigPrefs;
import mvp.BasePresenter;

/**
 * Keeps the scan voice mode in UserConfigPrefs, which the camera reads when it takes a picture.
 */
public class VoicePresenterImpl extends BasePresenter<VoiceView> implements VoicePresenter {

    public VoicePresenterImpl(VoiceView view) {
        super(view);
    }

    @Override
    public void start() {
        if (isViewAttached()) {
            view.buildOptions(UserConfigPrefs.getScanVoice());
        }
    }

    @Override
    public void selectVoiceMode(int index) {
        UserConfigPrefs.setScanVoice(index);
        if (isViewAttached()) {
            view.setSelectedOption(index);
        }
    }
}
