/*
 * View contract the settings presenter drives: badge flag, activity access and version label.
 */
package setting;

import android.app.Activity;

import mvp.View2;

public interface SettingView extends View2<SettingActions>{
    void setAutoUpdate(boolean autoUpdate);
    Activity getActivity26();
    void setVersionText(String version);
}
