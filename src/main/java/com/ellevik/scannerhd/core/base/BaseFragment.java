/*
 * Abstract base for the app's screens. It inflates a shared page layout: a title bar with five
 * clickable slots above a content frame. It passes the root view to the subclass through
 * initContent and sends slot clicks to overridable handlers. Flags set before onCreateView decide
 * the title bar colors, the status-bar padding and whether content slides under the bar. The
 * lifecycle callbacks register with EventBus and the host FragmentHost, attach the presenter in
 * onStart and detach it in onDestroy. Helpers cover the soft keyboard, a loading overlay added to
 * the activity's window, centered custom toasts and an exit dialog.
 */
package com.ellevik.scannerhd.core.base;

import org.greenrobot.eventbus.EventBus;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.state.MainThreadEvent;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.view.load.LoadingPager;

import ui.fragment.FragmentHost;

import app.file.CollectionUtils;
import app.file.StatusBarUtils;
import app.file.TextPaintUtil;

import java.util.List;

import analytics.storage.Analytics;

import logging.Logger;

import mvp.Presenter;
import mvp.View2;

import ui.dialog.ExitDialog;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment<T> extends FixOnDetachBugFragment implements View2<T>, View.OnClickListener {


    /**
     * The title bar flags below are read only inside onCreateView, so a subclass must set them
     * before the view is created for them to take effect.
     */
    protected boolean hasBackButton = false;
    /**
     * Holds a color resource id, not an ARGB value. setTitleBarAlpha resolves it through
     * getResources().getColor, and setTitleBarBackground overwrites it on every call.
     */
    private int titleBarColor = R.color.transparent;
    protected boolean fitStatusBar = false;
    protected boolean titleOverlay = false;
    protected boolean titleVisible = true;
    protected int lastValue = -1;
    protected boolean titleBarTransparent = false;

    protected View titleBar;
    protected FrameLayout contentLayout;

    private RelativeLayout leftLayout;
    private RelativeLayout leftRightLayout;
    private RelativeLayout rightLeftLayout;

    public RelativeLayout rightLayout;

    protected TextView midText;
    private TextView midSmallText;
    private ImageView midImage;
    private TextView leftText;

    private ImageView leftIcon;

    private TextView leftRightText;
    private ImageView leftRightIcon;

    private ImageView rightIcon;
    private ImageView rightLeftIcon;
    private TextView rightText;
    private FrameLayout midContent;
    private LinearLayout midLayout;

    protected RelativeLayout baseLayout;
    /**
     * 如果需要BackHandledInterface,自行重写
     */
    protected boolean backRegistrationDisabled = false;
    public String logTag;
    /**
     * Static, so every instance shares one value. Each onCreateView overwrites it with that
     * fragment's createPageTag(), so the most recently created view wins.
     */
    private static String pageTag;

    private View rootView;
    private Handler handler;
    private FragmentHost backHandler;
    /**
     * Added to the activity's decor view rather than to this fragment's layout, so it has to be
     * detached by hand in onDestroyView.
     */
    LoadingPager loadingPager;

    protected abstract Presenter getPresenter();

    public abstract void initContent(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Checks the fragment's own getActivity() rather than the context argument. A host that
        // does not implement FragmentHost fails fast here, before onStart would call
        // attachFragment on it.
        if (!(getActivity() instanceof FragmentHost)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            backHandler = (FragmentHost) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        // Sends each title bar slot to its own overridable handler. initViews sets this fragment
        // as the listener on all five slots, and any other id is ignored.
        int id = v.getId();
        if (id == R.id.leftLayout) {
            onLeftClick();
        } else if (id == R.id.rightLayout) {
            onRightClick();
        } else if (id == R.id.layout_mid) {
            onMidClick();
        } else if (id == R.id.leftRightLayout) {
            onLeftRightClick();
        } else if (id == R.id.rightLeftLayout) {
            onRightLeftClick();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logTag = getClass().getSimpleName();
        Logger.debug(logTag, "onCreateView");

        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // recreated view from registering again while the fragment instance lives on.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Inflated without a parent, so the base layout's root layout params are not applied from
        // a container.
        View view = inflater.inflate(R.layout.page_fragment_base, null);
        rootView = view;
        // Must run before any setter below, because every title bar setter dereferences the views
        // that initViews looks up from rootView.
        initViews();
        // applyLightTitleBar overwrites titleBarColor with white, so the value is saved first. For
        // example, setTitleBarStyle(true, c) leaves c here, the light theme sets white, c is
        // restored, and applyTitleBarStyle paints c. Without a back button the bar stays white.
        int backBarColor = titleBarColor;
        applyLightTitleBar();
        if (hasBackButton) {
            titleBarColor = backBarColor;
        }
        applyTitleBarStyle();
        initContent(view, savedInstanceState);
        if (fitStatusBar) {
            applyStatusBarPadding();
        }

        // When the title overlays the content, the bar becomes transparent unless
        // titleBarTransparent is set, and the content frame is pinned to the top so it runs
        // underneath the bar.
        if (titleOverlay) {
            if (!titleBarTransparent) {
                setTitleBarBackground(R.color.transparent);
            }
            alignContentToTop();
        }
        pageTag = createPageTag();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag, "onDestroy");
        // Presenters are detached only here, while attachPresenter runs on every onStart, so
        // attachView can be called again after a stop and restart.
        detachPresenters();
        // Restores a fully opaque title bar in the current titleBarColor, undoing any fade applied
        // through setTitleBarAlpha.
        setTitleBarAlpha(1.0f);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(logTag, "onDestroyView");
        // Drops every runnable queued on the lazily created handler, such as the delayed
        // showKeyboard posts, so none runs against a destroyed view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The overlay lives in the activity's decor view, which outlives this fragment's view, so
        // it is removed from its parent explicitly.
        if (loadingPager != null && loadingPager.getParent() != null) {
            ((ViewGroup) loadingPager.getParent()).removeView(loadingPager);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug("onHiddenChanged hidden=" + hidden);
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(logTag, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume");
        //每次重新返回runtime时,强制关闭软件盘
        getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard();
            }
        }, 300);
    }

    @Override
    public void onStart() {
        // The fragment registers with the host before super.onStart. Subclasses that handle back
        // themselves set backRegistrationDisabled to skip this.
        if (!backRegistrationDisabled) {
            backHandler.attachFragment(this);
        }
        super.onStart();
        Logger.debug(logTag, "onStart");
        attachPresenter();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(logTag, "onStop");
    }

    private void detachPresenters() {
        if (getPresenter() != null) {
            getPresenter().detachView();
        }
        // Extra presenters come from the getPresenters hook, which returns null by default. The
        // loop runs only when CollectionUtils.isNotEmpty reports entries.
        if (CollectionUtils.isNotEmpty(getPresenters())) {
            for (Presenter presenter : getPresenters()) {
                presenter.detachView();
            }
        }
    }

    protected void hideProgress() {
        if (loadingPager != null) {
            loadingPager.setVisibility(View.GONE);
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    private void exitApp() {
        try {
            // Runs the beforeExit hook and finishes the activity, printing any failure.
            // System.exit(0) then ends the process whether or not those steps threw.
            beforeExit();
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }


    public static String getPageTag() {
        return pageTag;
    }

    private void initViews() {
        // All lookups go through findChildView, which needs rootView, so this method is valid only
        // after onCreateView has stored it.
        baseLayout = (RelativeLayout) findChildView(R.id.baseLayout);
        contentLayout = (FrameLayout) findChildView(R.id.contentLayout);
        leftLayout = (RelativeLayout) findChildView(R.id.leftLayout);
        leftRightLayout = (RelativeLayout) findChildView(R.id.leftRightLayout);
        rightLeftLayout = (RelativeLayout) findChildView(R.id.rightLeftLayout);
        rightLayout = (RelativeLayout) findChildView(R.id.rightLayout);
        leftText = (TextView) findChildView(R.id.leftTextView);
        leftIcon = (ImageView) findChildView(R.id.leftIv);
        leftRightText = (TextView) findChildView(R.id.leftRightTextView);
        leftRightIcon = (ImageView) findChildView(R.id.leftRightIv);
        rightText = (TextView) findChildView(R.id.rightTextView);
        rightIcon = (ImageView) findChildView(R.id.rightIv);
        rightLeftIcon = (ImageView) findChildView(R.id.rightLeftIv);
        midContent = (FrameLayout) findChildView(R.id.layout_mid_content);
        midLayout = (LinearLayout) findChildView(R.id.layout_mid);
        titleBar = findChildView(R.id.layout_title_with_register_bar);
        midText = (TextView) findChildView(R.id.midTxt);
        TextPaintUtil.setBoldText(midText);
        midSmallText = (TextView) findChildView(R.id.midSmallTxt);
        midImage = (ImageView) findChildView(R.id.midImg);
        leftLayout.setOnClickListener(this);
        leftRightLayout.setOnClickListener(this);
        // The left-right, right and right-left slots start hidden and appear only when a setter
        // fills them. The left and mid slots keep the visibility the layout declares.
        leftRightLayout.setVisibility(View.GONE);
        rightLayout.setOnClickListener(this);
        rightLayout.setVisibility(View.GONE);
        midLayout.setOnClickListener(this);
        rightLeftLayout.setOnClickListener(this);
        rightLeftLayout.setVisibility(View.GONE);
    }

    private void applyTitleBarStyle() {
        // Only the back-button style recolors the bar here: a light back icon, white title text,
        // and the titleBarColor saved in onCreateView.
        if (hasBackButton) {
            setLeftIcon(R.drawable.ic_title_bar_back_light);
            midText.setTextColor(getResources().getColor(R.color.white));
            setTitleBarBackground(titleBarColor);
        }
    }

    private void alignContentToTop() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // Drops the rule that places content below the title bar and pins it to the parent's top,
        // so the bar overlaps the content.
        layoutParams.removeRule(RelativeLayout.BELOW);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }

    private void attachPresenter() {
        if (getPresenter() != null) {
            getPresenter().attachView(this);
        }
    }


    public static void setPageTag(String tag) {
        pageTag = tag;
    }


    protected List<Presenter> getPresenters() {
        return null;
    }



    protected String createPageTag() {
        //子类重写
        return "";
    }

    public Handler getHandler() {
        // Created lazily on first use. The no-argument Handler binds to the calling thread's
        // looper, normally the main thread. The same handler serves both keyboard helpers and is
        // cleared in onDestroyView.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }


    public void hideKeyboardFromView(View v, Context context) {
        if (v != null && context != null) {

            try {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } else {
            // Logs whether the view was the missing argument: true means the view was null, false
            // means only the context was.
            Logger.error("hideSoftInputFromWindow:hide this error!!" + (v == null));
        }
    }

    public void hideKeyboard() {
        try {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden through the window token of the currently focused view. When
            // nothing has focus, nothing happens.
            if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showKeyboardDelayed(final EditText pwdEt, long delay, final Context context) {
        try {
            // The delay is capped at one second. For example, 2500 becomes 1000, while 300 stays
            // 300. Unlike showKeyboard, the field is not re-enabled before focusing.
            delay = delay > 1000 ? 1000 : delay;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        return;
                    }
                    pwdEt.setFocusable(true);
                    pwdEt.setFocusableInTouchMode(true);
                    pwdEt.requestFocus();
                    InputMethodManager inputManager =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(pwdEt, 0);
                }
            }, delay);
        } catch (Exception e) {

        }
    }

    public void showKeyboard(final EditText pwdEt, final Context context) {
        try {
            // A fixed 500 ms delay. The EditText is enabled and made focusable before focus is
            // requested, so the keyboard can attach to it.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context == null) {
                        return;
                    }
                    InputMethodManager inputManager =
                            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    pwdEt.setEnabled(true);
                    pwdEt.setFocusable(true);
                    pwdEt.setFocusableInTouchMode(true);
                    pwdEt.requestFocus();
                    inputManager.showSoftInput(pwdEt, 0);
                }
            }, 500);
        } catch (Exception e) {

        }
    }


    @Override
    public void showLoading() {
        hideProgress();
    }

    protected boolean isLoadingShowing() {
        // Reports false when the overlay has never been created.
        return loadingPager == null ? false : loadingPager.isShowing();
    }

    protected void beforeExit() {

    }

    public void setContentBackground(int res) {
        contentLayout.setBackgroundResource(res);
    }

    public void addContentLayout(int res) {
        View v = LayoutInflater.from(getActivity()).inflate(res, null);
        contentLayout.addView(v);
    }


    public void setTitleBarStyle(boolean hasBack, int color) {
        // Stores values only. They take effect when the next onCreateView runs applyTitleBarStyle,
        // so calling this later does not restyle an existing bar.
        hasBackButton = hasBack;
        this.titleBarColor = color;
    }

    public void setLeftIcon(int res) {
        leftLayout.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.INVISIBLE);
        leftIcon.setVisibility(View.VISIBLE);
        // A zero id clears the drawable. showIconWord then maps 0 to no word, so the text stays
        // INVISIBLE and keeps its space.
        if (res != 0) {
            leftIcon.setImageResource(res);
        } else {
            leftIcon.setImageDrawable(null);
        }
        showIconWord(leftText, res);
    }

    /**
     * The title bar's icons are plain placeholder shapes, so the ones that tell something show their
     * word in the slot's own text beside them. Every left icon goes back.
     */
    private void showIconWord(TextView word, int icon) {
        // The nested conditional picks the first icon that matches. For example, ic_close_dark
        // maps to R.string.close. Any other nonzero icon gets the back word only in the left slot,
        // and every other case gives 0, which leaves the word's visibility as the caller set it.
        int text = icon == R.drawable.ic_page_edit_add_image ? R.string.prehander_continue_add
                : icon == R.drawable.icon_share_dark ? R.string.docs_share
                : icon == R.drawable.icon_new_folder ? R.string.main_new_folder
                : icon == R.drawable.ic_setting_scan ? R.string.nav_capture
                : icon == R.drawable.ic_back_to_top ? R.string.nav_home
                : icon == R.drawable.ic_close_common || icon == R.drawable.ic_close_dark ? R.string.close
                : icon != 0 && word == leftText ? R.string.app_lock_back : 0;
        if (text != 0) {
            word.setVisibility(View.VISIBLE);
            word.setText(text);
        }
    }

    public void setLeftVisibility(int visibility) {
        leftLayout.setVisibility(visibility);
    }

    public void setLeftRightIcon(int resId) {
        leftRightLayout.setVisibility(View.VISIBLE);
        leftRightText.setVisibility(View.INVISIBLE);
        leftRightIcon.setVisibility(View.VISIBLE);
        leftRightIcon.setImageResource(resId);
        showIconWord(leftRightText, resId);
    }

    public void setLeftRightTextColor(int color) {
        leftRightText.setTextColor(color);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }


    public void setLeftText(int resId) {
        // The icon is set to GONE so the text takes the slot's full width, and its background is
        // cleared to a plain label.
        leftIcon.setVisibility(View.GONE);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(resId);
        leftText.setBackgroundResource(0);
    }

    protected void onLeftClick() {
        // A subclass that returns true from onBackPressed consumes the click. Otherwise the
        // activity's own back handling runs.
        if (!onBackPressed()) {
            getActivity().onBackPressed();
        }
    }

    protected void onMidClick() {

    }

    protected void onRightClick() {

    }

    protected void onLeftRightClick() {

    }

    protected void onRightLeftClick() {

    }

    public void showToast2(String text) {
        showPromptToast(text);
    }

    public void showToastResource(int resource) {
        // getString needs an attached fragment, so the toast is skipped when there is no activity.
        if (getActivity() != null) {
            showToast2(getString(resource));
        }
    }

    public void showMessage(String text, int duration) {
        // Both centered toasts are suppressed entirely when BaseApplication.isEnabled() returns
        // false. Empty or null text hides the prompt, leaving only the layout's other content.
        if (!BaseApplication.isEnabled()) {
            return;
        }
        Toast toast = new Toast(getActivity());
        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_loadfailer, null);
        TextView tv_prompt = (TextView) layout.findViewById(R.id.tv_prompt);
        if (!TextUtils.isEmpty(text)) {
            tv_prompt.setVisibility(View.VISIBLE);
            tv_prompt.setText(text);
        } else {
            tv_prompt.setVisibility(View.GONE);
        }
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    public void showSuccessToast(String text, int duration) {
        if (!BaseApplication.isEnabled()) {
            return;
        }
        Toast toast = new Toast(getActivity());
        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_loadsuccess, null);
        TextView tv_prompt = (TextView) layout.findViewById(R.id.tv_prompt);
        if (!TextUtils.isEmpty(text)) {
            tv_prompt.setVisibility(View.VISIBLE);
            tv_prompt.setText(text);
        } else {
            tv_prompt.setVisibility(View.GONE);
        }
        toast.setView(layout);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    protected void setLoadingPrompt(String prompt) {
        if (loadingPager == null) {
            return;
        }
        loadingPager.setPrompt(prompt);
    }

    public void setMidContentAlignment(int align) {
        RelativeLayout.LayoutParams layoutParams;
        // Only Gravity.LEFT places the title after the left slot. Any other value, including
        // Gravity.START, recenters it.
        if (align == Gravity.LEFT) {
            layoutParams = (RelativeLayout.LayoutParams) midContent.getLayoutParams();
            layoutParams.addRule(RelativeLayout.END_OF, R.id.leftLayout);
            layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            layoutParams = (RelativeLayout.LayoutParams) midContent.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.END_OF);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        midContent.setLayoutParams(layoutParams);
    }

    protected void showProgress(String msg, boolean isBackCancel) {
        if (loadingPager == null) {
            loadingPager = new LoadingPager(getActivity());
        }
        // Adding a view that already has a parent throws, so the overlay is attached to the decor
        // view only once and reused on later calls.
        if (loadingPager.getParent() == null) {
            ((ViewGroup) getActivity().getWindow().getDecorView()).addView(loadingPager);
        }
        loadingPager.setVisibility(View.VISIBLE);
        loadingPager.setState(1, msg, isBackCancel);
    }

    public void setMidSmallTextColor(int color) {
        midSmallText.setTextColor(color);
    }

    public void setMidText(int id) {
        midContent.setVisibility(View.GONE);
        midText.setVisibility(View.VISIBLE);
        midText.setText(id);
    }

    public void setMidCharSequence(CharSequence cs) {
        midContent.setVisibility(View.GONE);
        // Unlike setMidText, this does not make midText visible, so after setMidContentView hid it
        // the text stays hidden.
        midText.setText(cs);
    }


    public void setMidTextColor(int color) {
        midText.setTextColor(color);
    }


    public void setRightIcon(int resId) {
        rightLayout.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(resId);
        // rightText is hidden first. showIconWord then shows a word only for the icons it maps.
        // For example, icon_share_dark shows the share word, while an unmapped icon leaves the
        // text GONE.
        showIconWord(rightText, resId);
    }

    public void setRightVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }


    public void setRightLeftIcon(int resId) {
        rightLayout.setVisibility(View.VISIBLE);
        rightLeftLayout.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.GONE);
        rightLeftIcon.setVisibility(View.VISIBLE);
        rightLeftIcon.setImageResource(resId);
        // The right icon keeps its word.
        if (rightIcon.getVisibility() == View.VISIBLE && rightText.length() > 0) {
            rightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only disables the right slot's clicks. The right-left slot has its own listener and stays
     * clickable.
     */
    public void setRightClickable(boolean clickable) {
        rightLayout.setClickable(clickable);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    public void setRightTextRes(int textRes) {
        // Switching the right slot to text hides both right icons, and the background is cleared
        // to a plain label.
        rightLayout.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightLeftIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(textRes);
        rightText.setBackgroundResource(0);
    }

    @Subscribe
    public void onEventMainThread(MainThreadEvent event) {

    }

    public void setRightText(String text) {
        rightLayout.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.GONE);
        rightLeftIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
        rightText.setBackgroundResource(0);
    }


    public void setMidTextAlpha(float alpha) {
        if (midText != null) {
            midText.setAlpha(alpha);
        }
    }

    public void setTitleBarAlpha(float alpha) {
        if (titleBar != null) {
            int color = getResources().getColor(titleBarColor);
            // The base color keeps its RGB and replaces its alpha. For example, 0.5 on white gives
            // argb(127, 255, 255, 255), since (int) 127.5 truncates to 127.
            int alphaColor = Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
            titleBar.setBackgroundColor(alphaColor);
        }
    }

    public void setTitleBarBackground(int color) {
        // The resource id is stored even before the view exists, so a later setTitleBarAlpha fades
        // the same color.
        titleBarColor = color;
        if (titleBar != null) {
            titleBar.setBackgroundResource(color);
        }
    }


    public void setMidContentView(View contentView) {
        midText.setVisibility(View.GONE);
        midContent.setVisibility(View.VISIBLE);
        // A null view only swaps visibility and keeps any previous child. Re-adding the view
        // already shown is skipped and logged, and any other view replaces every existing child.
        if (contentView != null) {
            View view = midContent.getChildAt(0);
            if (view != null && view == contentView) {
                Logger.debug("addMidContentView view is add in layout>warn!");
            } else {
                midContent.removeAllViews();
                midContent.addView(contentView);
            }
        }
    }

    /**
     * Like applyLightTitleBar, this overwrites titleBarColor and sets the left back icon, which
     * through showIconWord also shows the back word.
     */
    public void applyDarkTitleBar() {
        setTitleBarBackground(R.color.fragment_base_title_bar_color_dark);
        setLeftTextColor(getResources().getColor(R.color.white));
        setLeftRightTextColor(getResources().getColor(R.color.white));
        setMidTextColor(getResources().getColor(R.color.white));
        setUnderMidTextColor(getResources().getColor(R.color.white));
        setMidSmallTextColor(getResources().getColor(R.color.white));
        setRightTextColor(getResources().getColor(R.color.white));
        setLeftIcon(R.drawable.ic_title_bar_back_light);

    }

    public void applyStatusBarPadding() {
        View titlebar = findChildView(R.id.layout_title_with_register_bar);
        // Replaces the title bar's padding on all four sides, setting top to the status bar height
        // and the rest to 0.
        titlebar.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);
    }

    public void applyLightTitleBar() {
        setTitleBarBackground(R.color.white);
        setLeftTextColor(getResources().getColor(R.color.title_text_color_light));
        setLeftRightTextColor(getResources().getColor(R.color.title_text_color_light));
        setMidTextColor(getResources().getColor(R.color.title_text_color_light));
        setUnderMidTextColor(getResources().getColor(R.color.title_text_color_light));
        setMidSmallTextColor(getResources().getColor(R.color.title_text_color_light));
        setRightTextColor(getResources().getColor(R.color.title_text_color_light));
        setLeftIcon(R.drawable.ic_title_bar_back_dark);
    }


    public void setTitleBarVisibility(int visibility) {
        View titlebar = findChildView(R.id.layout_title_with_register_bar);
        titlebar.setVisibility(visibility);
    }


    public void setWindowAlpha(float alpha){
        WindowManager.LayoutParams lp =    getActivity().getWindow().getAttributes();
        // FLAG_DIM_BEHIND is added on every call and never cleared here. The alpha applies to the
        // whole activity window, not just this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    public void setUnderMidTextColor(int color) {
        TextView textView = (TextView) findChildView(R.id.under_mid_txt);
        textView.setTextColor(color);
    }

    public void showPromptToast(String message) {
        Toast toast = new Toast(getActivity());
        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_toast, null);
        ImageView ivStart = (ImageView) layout.findViewById(R.id.iv_start);
        // The plain prompt toast hides the status icon that the shared view_toast layout also uses
        // for success or failure.
        ivStart.setVisibility(View.GONE);
        TextView tv_prompt = (TextView) layout.findViewById(R.id.tv_prompt);
        if (!TextUtils.isEmpty(message)) {
            tv_prompt.setVisibility(View.VISIBLE);
            tv_prompt.setText(message);
        } else {
            tv_prompt.setVisibility(View.GONE);
        }
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void showErrorMessage(String msg) {
        showProgress(msg, false);
    }

    public void showResultToast(String message, boolean isSuccess) {
        Toast toast = new Toast(getActivity());
        View layout = LayoutInflater.from(getActivity())
                .inflate(R.layout.view_toast, null);
        ImageView ivStart = (ImageView) layout.findViewById(R.id.iv_start);
        // The shared layout's status icon gets the success or failure drawable as its background.
        ivStart.setBackground(isSuccess ? getResources().getDrawable(R.drawable.icon_load_success) : getResources().getDrawable(R.drawable.icon_load_failer));
        TextView tv_prompt = (TextView) layout.findViewById(R.id.tv_prompt);
        if (!TextUtils.isEmpty(message)) {
            tv_prompt.setVisibility(View.VISIBLE);
            tv_prompt.setText(message);
        } else {
            tv_prompt.setVisibility(View.GONE);
        }
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    protected <T extends View> T findChildView(int resId) {
        if (rootView != null) {
            // Returns null before onCreateView stores rootView. The cast is unchecked, so a
            // mismatched view type fails with ClassCastException at the caller's assignment.
            return (T) rootView.findViewById(resId);
        }
        return null;
    }


    public void showMidContent() {
        if (midContent != null) {
            midContent.setVisibility(View.VISIBLE);
        }
    }


    protected void showExitMenu() {
        if (getActivity() != null) {
            // Confirming in the dialog only logs an analytics event. The negative button logs its
            // own event and then exits the process through exitApp.
            new ExitDialog(getActivity()).build().setExitListener(new ExitDialog.ExitListener() {
                @Override
                public void onExit(boolean ok) {
                    Analytics.trackEvent("scannerHD_psc_global_Xicon_click", null);
                }
            }).setNegativeButton(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Analytics.trackEvent("scannerHD_psc_global_ExitappIcon_click", null);
                    exitApp();

                }
            }).show();
        }
    }
}
