package com.ellevik.scannerhd.cloud.nickname;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ellevik.scannerhd.BaseActivity;
import com.ellevik.scannerhd.scanner.R;

import app.file.ActivityLauncher;
import app.file.FragmentUtils;

import app.login.LoginPresenterImpl;

public class NickNameModifyActivity extends BaseActivity {

    public static void start(Context context, String nickName) {
        Bundle extra = new Bundle();
        // An empty or null name is not stored, so onCreate reads null for the key.
        if (!TextUtils.isEmpty(nickName)) {
            extra.putString("nickName", nickName);
        }
        ActivityLauncher.start(context, NickNameModifyActivity.class, extra);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarVisibility(View.GONE);
        String nickName = "";
        try {
            // If getExtras() is null, the exception is caught and the name stays "".
            nickName = getIntent().getExtras().getString("nickName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NickNameModifyFragment nickNameModifyFragment =  NickNameModifyFragment.newInstance();
        final LoginPresenterImpl loginPresenter = new LoginPresenterImpl(nickNameModifyFragment);
        // The value passed here can be null. fillUsername ignores a null name and only moves the
        // focus.
        loginPresenter.setUsername(nickName);
        FragmentUtils.addFragment(getSupportFragmentManager(),nickNameModifyFragment, R.id.contentLayout);
    }
}
