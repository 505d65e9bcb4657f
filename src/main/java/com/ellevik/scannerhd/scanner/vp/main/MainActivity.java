/*
 * Container for the bottom-navigation tabs. initNavigation sets up a NavController over the host
 * fragment with FixFragmentNavigator and the mobile_navigation graph, then the bottom bar reports
 * tab events back here. Every tab except home and file passes a privacy check before navigating,
 * and the capture tab starts CaptureActivity instead of opening a destination. currentNavItem
 * holds the last tab actually opened and is re-checked on resume, on a new intent and after a
 * refused check, so the bar matches the screen shown. An intent with a non-MAIN action or a URI is
 * treated as a shortcut, posted on EventBus and routed to home.
 */
package com.ellevik.scannerhd.scanner.vp.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import app.state.ZenroFenOpenedEvent;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.bottomnavigation.BottomNavigationView;
import com.ellevik.scannerhd.scanner.vp.capture.CaptureActivity;
import com.ellevik.scannerhd.scanner.vp.projects.baseproject.BaseListFragment;

import java.util.HashMap;
import java.util.Map;

import analytics.labels.AnalysisManager;
import analytics.labels.ReportLabels;
import analytics.storage.Analytics;

import app.privacy.PrivacyPolicyPresenter;
import app.wrapper.BundleBox;
import event.ToolboxRefreshEvent;

import logging.Logger;

import navigation.FixFragmentNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 底部导航的容器
 */
public class MainActivity extends BaseActivity implements BottomNavigationView.NavigationCallback {

    private BottomNavigationView bottomNavigationView;
    private NavController navController = null;
    private NavHostFragment navHostFragment;
    /**
     * Id of the last tab actually navigated to, starting at home. The capture tab is never stored,
     * because it opens an activity rather than a destination.
     */
    private int currentNavItem = R.id.navigation_homepage;
    /**
     * Gate used by onTabChanged for tabs other than home and file, and by onCaptureClicked. Its
     * answer arrives in a callback.
     */
    protected PrivacyPolicyPresenter pendingChecker = new PrivacyPolicyPresenter(null);
    private long lastTime = 0L;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void startWithAction(Context context, String action, Uri data, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        intent.setData(data);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The same bundle goes two ways: it is posted on EventBus inside a BundleBox, and passed as
     * arguments when navigating to home. If navController is null, only the event is sent.
     */
    private void handleShortcut(String shortcutType, Uri data) {
        Logger.debug("MainActivity", "shortcutType: " + shortcutType + " :data:" + data);

        //设置参数
        Bundle bundle = new Bundle();
        bundle.putString("key_action", shortcutType);
        bundle.putParcelable("key_uri_data", data);

        BundleBox bundleBox = new BundleBox(bundle);
        EventBus.getDefault().post(bundleBox);
        if (navController != null) {
            // Recording home here lets onResume and onNewIntent re-check the tab that is now
            // shown.
            currentNavItem = R.id.navigation_homepage;
            navController.navigate(R.id.navigation_homepage, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        statusBarColor = R.color.transparent;
        currentStatusColor = R.color.white;
        translucentStatusBar = true;

        // The status bar fields are assigned before super.onCreate runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initNavigation has already called finish() on failure. Returning here skips the bottom
        // bar and shortcut handling, which both expect a working controller.
        if (!initNavigation()) {
            return;
        }
        initBottomNavigation();

        // Handle shortcut if opened from shortcut icon.
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();
        if (uri == null) {
            // Share-style intents carry their URI in EXTRA_STREAM rather than in data. A plain
            // launcher start, with ACTION_MAIN and no URI, skips handleShortcut. A share with a
            // stream URI calls handleShortcut with that action and URI.
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if ((action != null && !Intent.ACTION_MAIN.equals(action))
                || uri != null) {
            handleShortcut(action, uri);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug("MainActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Logger.debug("MainActivity", "onNewIntent.");

        // The bar is re-checked to the remembered tab before any shortcut in the new intent is
        // handled.
        bottomNavigationView.checkItem(currentNavItem);

        String action = intent.getAction();
        Uri uri = intent.getData();
        if (uri == null) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        if ((action != null && !Intent.ACTION_MAIN.equals(action))
                || uri != null) {
            handleShortcut(action, uri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomNavigationView.checkItem(currentNavItem);
        Logger.debug("MainActivity", "onResume." + currentNavItem);
    }

    private boolean initNavigation() {
        int id = R.id.nav_host_fragment;
        if (findViewById(id) == null) {
            Logger.debug("MainActivity", " host is null: ");
            finish();
            return false;
        } else {
            Logger.debug("MainActivity", " host is not null: ");
        }
        try {
            navController = Navigation.findNavController(this, id);
            navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(id);
            // The custom navigator is registered before setGraph, so destinations in the graph
            // that use it can be resolved when the graph is inflated.
            FixFragmentNavigator navigator = new FixFragmentNavigator(this, getSupportFragmentManager(), navHostFragment.getId());
            navController.getNavigatorProvider().addNavigator(navigator);
            navController.setGraph(R.navigation.mobile_navigation);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return false;
        }
        return true;
    }

    private void initBottomNavigation() {
        try {
            bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_nav_view);
            bottomNavigationView.setOnItemSelectedListener(this);
            bottomNavigationView.setBadgeShow(false);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    @Override
    public void onTabReselected(int tabId) {
        Logger.debug("MainActivity", "OnItemReselected.");
    }

    @Override
    public void onTabChanged(int tabId) {
        Logger.debug("MainActivity", "onItemSelected." + tabId);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The capture tab is never recorded in currentNavItem, so the bar can later return
                // to the tab that was shown before.
                if (tabId == R.id.navigate_capture) {
                    onCaptureClicked();
                } else {
                    currentNavItem = tabId;
                    navController.navigate(tabId);
                }
            }
        };
        if (tabId == R.id.navigation_homepage || tabId == R.id.navigation_file) {
            // skip checking if user navigated to homepage or file tab.
            runnable.run();
        } else {
            pendingChecker.checkAndCallback(this, new PrivacyPolicyPresenter.ResultCallback() {
                @Override
                public void onResult(boolean result, boolean isShowingPopupNow) {
                    if (result) {
                        runnable.run();
                    } else {
                        // When the check is refused, the bar goes back to the previously opened
                        // tab, so it never highlights a tab whose screen was not shown.
                        bottomNavigationView.checkItem(currentNavItem);
                    }
                }
            });
        }

    }

    @Override
    public void onTabSelected(int tabId) {
        // Used only for analytics. The four known tabs each send their own action name, and every
        // tab id, known or not, also sends the navigationBar event.
        String eventId = null;
        if (tabId == R.id.navigation_homepage) {
            eventId = "home";
            AnalysisManager.eventAction(eventId);
        } else if (tabId == R.id.navigation_file) {
            eventId = "homeFiles";
            AnalysisManager.eventAction(eventId);
        } else if (tabId == R.id.navigation_toolbox) {
            eventId = "homeTools";
            AnalysisManager.eventAction(eventId);
        } else if (tabId == R.id.navigation_settings) {
            eventId = "homeMe";
            AnalysisManager.eventAction(eventId);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("itemName", ReportLabels.navigationTab(tabId));
        Analytics.trackEvent("scannerHD_psc_global_global_navigationBar", params);
    }

    @Subscribe
    public void onEventMainThread(ZenroFenOpenedEvent event) {
    }

    @Override
    public void onCaptureClicked() {
        // Capture analytics and the camera launch happen only when the check passes. A refusal
        // does nothing, and currentNavItem is left unchanged.
        pendingChecker.checkAndCallback(this, new PrivacyPolicyPresenter.ResultCallback() {
            @Override
            public void onResult(boolean result, boolean isShowingPopupNow) {
                if (result) {
                    AnalysisManager.eventAction("homeCap");
                    Map<String, Object> params = new HashMap<>();
                    params.put("itemName", ReportLabels.navigationTab(11));
                    Analytics.trackEvent("scannerHD_psc_global_global_navigationBar", params);
                    CaptureActivity.startCapture(MainActivity.this, 20);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        Logger.debug("EventBus", "Event: " + event.toString());
    }

    /**
     * Selects and navigates to the tab directly, without the privacy check that onTabChanged
     * applies.
     */
    public void selectTab(int index) {
        int tabId = 0;
        switch (index) {
            case 0: // Home tab
                tabId = R.id.navigation_homepage;
                break;
            case 1: // File tab
                tabId = R.id.navigation_file;
                break;
            case 3: // Tools tab
                tabId = R.id.navigation_toolbox;
                break;
            case 4: // Me tab
                tabId = R.id.navigation_settings;
                break;
        }

        currentNavItem = tabId;
        bottomNavigationView.selectItem(tabId);
        navController.navigate(tabId);
    }

    public void setBottomNavVisibility(int visible) {
        if (bottomNavigationView != null) {
            bottomNavigationView.setVisibility(visible);
        }
    }

    @Subscribe
    public void onEventMainThread(ToolboxRefreshEvent event) {
        if (bottomNavigationView != null) {
            bottomNavigationView.updateToolboxText();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the fragment in the host container is a BaseListFragment and it handles the event,
        // dispatch stops here and the views never receive it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (fragment instanceof BaseListFragment) {
            BaseListFragment baseListFragment = (BaseListFragment) fragment;
            if (baseListFragment.handleTouchEvent(ev)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Routing through the dispatcher gives registered back callbacks the first chance. With
        // none enabled, the dispatcher falls back to the default activity back behaviour.
        getOnBackPressedDispatcher().onBackPressed();
    }
}
