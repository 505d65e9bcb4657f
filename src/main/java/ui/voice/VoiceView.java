package ui.voice;

import mvp.View2;

/**
 * The scan voice page: one row per voice mode.
 */
public interface VoiceView extends View2<VoicePresenter> {
    void buildOptions(int checkedIndex);

    void setSelectedOption(int index);
}
