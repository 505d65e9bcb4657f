package ui.voice;

import mvp.Presenter;

public interface VoicePresenter extends Presenter<VoiceView> {
    /**
     * 0 follows the system's sound, 1 mutes the shutter.
     */
    void selectVoiceMode(int index);
}
