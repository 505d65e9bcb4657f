/*
 * Nickname editor. The save button is enabled only when the trimmed text is non-empty and differs
 * from the name that fillUsername loaded. Saving sends the trimmed text to presenter.login. On
 * success the new name and personal info are posted on EventBus and the page closes. On a request
 * error the user is logged out and the login screen is reopened after 300 ms.
 */
package com.ellevik.scannerhd.cloud.nickname;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.login.LoginPresenter;
import app.login.LoginView;

import com.ellevik.scannerhd.cloud.mainlogin.LoginMainActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.ClearEditText;
import com.ellevik.scannerhd.scanner.R;

import app.file.ClickUtils;

import model4.BindSuccessEvent;
import model4.PersonalInfoHolder;
import model4.ValueHolder;

import user.UserManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import mvp.Presenter;

/**
 * 修改显示名
 */

public class NickNameModifyFragment extends BaseFragment<LoginPresenter>
        implements LoginView, TextWatcher {

    private ClearEditText nicknameEdit;
    private LoginPresenter presenter;
    /**
     * Set in onRequestError before BindSuccessEvent is posted, so this fragment's own
     * BindSuccessEvent handler leaves the activity to the delayed restart.
     */
    private boolean saved = false;
    /**
     * Name shown when the page opened; afterTextChanged compares against it. It stays null when
     * fillUsername gets null, and then any non-empty text enables save.
     */
    private String originalNickname;

    @Override
    public void attachPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    public static NickNameModifyFragment newInstance() {
        return new NickNameModifyFragment();
    }

    @Override
    public void initContent(View view, Bundle savedInstanceState) {
        // Views are bound first, because the text watcher and setupInput both dereference
        // nicknameEdit.
        addContentLayout(R.layout.page_nickname_motify);
        initTitleAndViews();
        addTextWatcher();//添加文本watcher
        setupInput();
    }

    private void setupInput() {
        // Caps input at 40 characters, counting the untrimmed text.
        nicknameEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
        presenter.start();
    }

    @Override
    public void fillUsername(String username) {
        // originalNickname is assigned before setText, because setText triggers afterTextChanged.
        // Comparing against the just-loaded name keeps save disabled.
        if (username != null) {
            originalNickname = username;
            nicknameEdit.setText(username);
        }
        // Focus and the keyboard are posted to run after the current message, once the view can
        // take focus.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                nicknameEdit.requestFocus();
                showKeyboard(nicknameEdit, getHostActivity());
            }
        });
    }

    @Override
    public void showLoginSuccess(String nickName) {
        // The new name is posted first, then a holder with UserManager's current personal info,
        // before the page closes.
        EventBus.getDefault().post(new ValueHolder(nickName));
        EventBus.getDefault().post(new PersonalInfoHolder(UserManager.getInstance().getPersonalInfo()));
        getActivity().finish();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onRequestError() {
        saved = true;
        UserManager.getInstance().logout();
        EventBus.getDefault().post(new BindSuccessEvent());
        // After a 300 ms delay, starts a fresh login screen with tag 0 and type 6, then finishes
        // this activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LoginMainActivity.start(getContext(), 0, 6);
                getActivity().finish();
            }
        }, 300);
    }

    @Override
    public void showNetworkError() {
        // "网络异常"
        showMessage(getString(R.string.network_err), 3000);
    }

    @Override
    public void showMessage(String msg) {
        // Empty or null messages are ignored; others show for 3000 ms.
        if (!TextUtils.isEmpty(msg)) {
            showMessage(msg, 3000);
        }
    }

    @Subscribe
    public void onEventMainThread(BindSuccessEvent event) {
        if (!saved) {
            getActivity().finish();
        }
    }

    private void addTextWatcher() {
        nicknameEdit.addTextChangedListener(this);
    }

    private void initTitleAndViews() {
        setMidText(R.string.nickname_modify_title);
        setRightText(getResources().getString(R.string.save));
        // Save starts disabled; only afterTextChanged turns it on.
        setSaveEnabled(false);
        nicknameEdit = (ClearEditText) findChildView(R.id.cet_nickname);
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        getActivity().finish();
    }

    @Override
    protected void onRightClick() {
        // Returns without saving when ClickUtils.isClickWithin(1000) reports true.
        if (ClickUtils.isClickWithin(1000)) return;
        presenter.login(nicknameEdit.getText().toString().trim());
    }

    private void setSaveEnabled(boolean enabled) {
        // Enabled and disabled differ only in clickability and in a black or gray title color.
        if (enabled) {
            setRightClickable(true);
            setRightTextColor(getActivity().getResources().getColor(R.color.black));
        } else {
            setRightClickable(false);
            setRightTextColor(getActivity().getResources().getColor(R.color.text_gray));
        }
    }

    @Override
    protected Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: with original "Ann", typing "Ann " trims to "Ann" and keeps save disabled,
        // while "Anna" enables it. An empty or all-space field always disables it.
        String nickname = s.toString().trim();
        if (nickname.length() > 0 && !nickname.equals(originalNickname)) {
            setSaveEnabled(true);
        } else {
            setSaveEnabled(false);
        }
    }

}
