/*
 * Provides a debug page that shows and edits developer settings: server choice, logging, the
 * picture size flag, the cached system config, the channel and the analytics UUID. onCreate
 * inflates page_debug, then initViews looks up views and sets the test and copy buttons,
 * bindListeners attaches handlers and bindState fills in current values. Server choice is saved
 * only when the confirm button is tapped, while the two check boxes write their setting as soon as
 * they change.
 */
package com.ellevik.scannerhd.scanner.vp.setting.about;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import analytics.storage.Analytics;

import app.channel.ChannelUtils;

import app.file.ActivityLauncher;
import app.file.ClipboardUtils;

import debug.DebugConfigStore;
import debug.LogSwitch;
import debug.OpenSizeChecker;
import debug.ServerTypeHolder;

import sysconfig.SystemConfigManager;

import java.util.HashMap;
import java.util.Map;

public class DebugActivity extends BaseActivity {
    private RadioGroup serverRadioGroup;
    private RadioButton mainRadioButton;
    private RadioButton testRadioButton;

    private RadioButton preRadioButton;

    private Button testModeButton;

    private Button confirmButton;

    private CheckBox logCheckBox;

    private TextView adConfigText;

    private TextView channelText;
    private CheckBox picSizeCheckBox;

    private TextView uuidText;
    private Button copyButton;



    public static void launch(Context context) {
        ActivityLauncher.start(context, DebugActivity.class);
    }



    /**
     * Maps the stored server type to its radio id; any value other than 0, 1 or 2 keeps the
     * default, so the main button is checked.
     */
    private void bindState() {
        int serverType = ServerTypeHolder.getServerType();
        int serverTypeResId = R.id.id_main;
        // 0 = main, 1 = test, 2 = pre
        switch (serverType) {
            case 0:
                serverTypeResId = R.id.id_main;
                break;
            case 1:
                serverTypeResId = R.id.id_test;
                break;
            case 2:
                serverTypeResId = R.id.id_pre;
                break;
        }
        serverRadioGroup.check(serverTypeResId);

        // These setChecked calls run after bindListeners, so a box whose state changes here also
        // fires its listener and writes the value back through LogSwitch or DebugConfigStore.
        logCheckBox.setChecked(LogSwitch.isLogEnabled());

        // ad配置信息
        try {
            // Any exception while reading the cached config is printed and the text keeps whatever
            // the layout gave it.
            adConfigText.setText("  当前配置：" + SystemConfigManager.getCachedSystemConfig().getConfig() + "\n "  + "说明：1 banner , 2 native, 4 setting, 8 reward");
        } catch (Exception e) {
            e.printStackTrace();
        }
        channelText.setText("channel=" + ChannelUtils.getChannel(this));

        // The box is read from OpenSizeChecker, but its listener writes to DebugConfigStore.
        picSizeCheckBox.setChecked(OpenSizeChecker.hasOpenSizeInfo());
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no button checked, getCheckedRadioButtonId returns -1, matches no branch
                // and serverType stays 0; with id_pre checked, 2 is stored.
                int serverType = 0;
                int checkedRadioButtonId = serverRadioGroup.getCheckedRadioButtonId();
                if (checkedRadioButtonId == R.id.id_main) {
                    serverType = 0;
                } else if (checkedRadioButtonId == R.id.id_test) {
                    serverType = 1;
                } else if (checkedRadioButtonId == R.id.id_pre) {
                    serverType = 2;
                }
                ServerTypeHolder.setServerType(serverType);
                // Finishing is posted 50 ms later on the decor view, so it runs after this click
                // handler returns rather than inside it.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugActivity.this.finish();
                    }
                }, 50);
            }
        });
        logCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LogSwitch.setLogEnabled(isChecked);
            }
        });


        picSizeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored as an int: checked gives 1, unchecked 0.
                int hasOpen = isChecked ? 1 : 0;
                DebugConfigStore.setOpenSizeInfo(hasOpen);
            }
        });
    }

    private void initViews() {
        serverRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mainRadioButton = (RadioButton) findViewById(R.id.id_main);
        testRadioButton = (RadioButton) findViewById(R.id.id_test);
        preRadioButton = (RadioButton) findViewById(R.id.id_pre);

        testModeButton = findViewById(R.id.test_md);
        // Each tap sends six analytics events in a row: five with no arguments and one whose map
        // holds a single type entry.
        testModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 埋点任务
                Analytics.trackEvent("scannerHD_psc_fissionPage", null);
                Analytics.trackEvent("scannerHD_psc_fissionPage_loginPop_loginBtn", null);
                Analytics.trackEvent("scannerHD_psc_fissionPage_share_share", null);
                Analytics.trackEvent("scannerHD_psc_fissionPage_func_download", null);
                Analytics.trackEvent("scannerHD_psc_fissionPage_func_prize", null);
                Map<String, Object> args = new HashMap<>();
                args.put("type", "wechat");
                Analytics.trackEvent("scannerHD_psc_loginPage_loginfail_show", args);
            }
        });
        confirmButton = (Button) findViewById(R.id.id_server_setting_sure);

        logCheckBox = (CheckBox) findViewById(R.id.id_checkbox_open_log);
        adConfigText = (TextView) findViewById(R.id.id_ad_config);
        channelText = findViewById(R.id.id_channel);

        picSizeCheckBox = findViewById(R.id.id_checkbox_show_pic_size);


        uuidText = findViewById(R.id.tv_uuid);
        // The UUID is read once here; the copy button below reads it again at tap time instead of
        // taking this text.
        uuidText.setText(Analytics.getUuid());

        copyButton = findViewById(R.id.btn_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyText(DebugActivity.this,Analytics.getUuid());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_debug);
        // initViews must run first because bindListeners and bindState dereference the views it
        // finds.
        initViews();
        bindListeners();
        bindState();
    }
}
