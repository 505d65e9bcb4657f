/*
 * Drives the email entry step of binding or changing a mailbox. The user types an address, and the
 * next button stays enabled only while the field has text. Sending is handed to the presenter, and
 * the outcome arrives through showSendSuccess or showSendFailure. On success the code page opens
 * with the trimmed address and the bind type read from the arguments. The presenter must be
 * attached before initContent runs, because setup calls its start method and every listener calls
 * into it. The education-reward views change only through showRewardDays, showEduMailboxTip and
 * setEduRewardVisible.
 */
package com.ellevik.scannerhd.cloud.email;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ellevik.scannerhd.cloud.emailcode.EmailCodeActivity;
import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.ClearEditText;
import com.ellevik.scannerhd.core.view.ClickableLinkSpan;
import com.ellevik.scannerhd.scanner.R;

import config.url.ApiUrls;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import events.EmailFinishEvent;

import mvp.Presenter;

import emailentry.EmailPresenter;
import emailentry.EmailView;

import org.greenrobot.eventbus.Subscribe;

public class EmailFragment extends BaseFragment<EmailPresenter> implements EmailView {

    /**
     * Set only by attachPresenter. setupInput, the next button and the agreement links all
     * dereference it.
     */
    private EmailPresenter presenter;
    // 主标题
    private EmojiconTextView titleText;
    // 绑定教育邮箱的布局
    private LinearLayout bindEduLayout;
    // 天数
    private TextView tipDaysText;
    // 邮箱
    private ClearEditText emailInput;
    // 用户协议提示
    private TextView agreementText;
    // 下一步
    private Button nextButton;
    // 通过教育邮箱绑定可获取提示标题
    private TextView eduMailboxTipTitle;
    // 通过教育邮箱绑定可获取提示
    private TextView eduMailboxTip;
    // 绑定(修改)邮箱的绑定类型
    private int bindEmailType;

    /**
     * Without arguments, bindEmailType keeps its default 0, which updateTitle treats as bind, not
     * modify.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            Logger.debug("getBundleExtra bundle is null>error!");
            return;
        }
        bindEmailType = bundle.getInt("bind_email_type");
    }

    /**
     * Maps each agreement label, as it appears in the displayed sentence, to its URL.
     * setupAgreementText searches that sentence for each key to place a link.
     */
    private Map<String, String> buildAgreementLinks() {
        Map<String, String> linkMaps = new HashMap<>();
        linkMaps.put(getString(R.string.user_agreement_privacy_string), ApiUrls.getPrivacyPolicyUrl(getHostActivity()));
        linkMaps.put(getString(R.string.user_agreement_terms_string), ApiUrls.getTermsUrl(getHostActivity()));
        linkMaps.put(getString(R.string.user_agreement_minor_string), ApiUrls.getMinorPrivacyUrl(getHostActivity()));
        return linkMaps;
    }


    /**
     * Must run after initViews, since it reads titleText, nextButton and emailInput. The button
     * starts disabled because the field starts empty, and only the text watcher enables it.
     */
    private void setupInput() {
        presenter.start();

        // 设置标题
        updateTitle();

        // 下一步按钮的禁用
        setNextButtonEnabled(false);

        // Focus plus showKeyboard opens the keyboard on the email field as soon as setup finishes.
        emailInput.requestFocus();
        showKeyboard(emailInput, getActivity());

    }

    private void bindListeners() {
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptiness is judged on the untrimmed text, so a field holding only spaces
                // enables the button even though getEmail returns an empty string for it.
                boolean clickable = !TextUtils.isEmpty(s.toString());
                setNextButtonEnabled(clickable);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the activity is passed, not the address; the view exposes the trimmed
                // address through getEmail.
                presenter.sendEmailCode(getActivity());
            }
        });

        // 设置返回按钮的监听
        findChildView(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back image reuses onBackPressed, so it also hides the keyboard and delays
                // the finish.
                onBackPressed();
            }
        });
    }

    private void updateTitle() {
        // Only 1 selects the modify title. Both 0 from missing arguments and -1 from a missing
        // intent extra fall through to bind.
        if (bindEmailType == 1) {
            titleText.setText(R.string.modify_mailbox);
        } else {
            titleText.setText(R.string.bind_email);
        }
    }

    private void initViews() {
        setTitleBarVisibility(View.GONE);
        // The layout must be added before the lookups below, which resolve ids inside it.
        addContentLayout(R.layout.page_mailbox);

        titleText =  findChildView(R.id.etv_title);
        // 绑定教育邮箱的布局
        bindEduLayout = findChildView(R.id.layout_bind_edu);
        // 天数
        tipDaysText = findChildView(R.id.tv_how_many_days_tip);
        // 邮箱
        emailInput =  findChildView(R.id.iv_email);
        // 用户协议提示
        agreementText = findChildView(R.id.tv_user_agrennment);
        // 下一步
        nextButton =  findChildView(R.id.next_btn);
        // 通过教育邮箱绑定可获取提示标题
        eduMailboxTipTitle =  findChildView(R.id.tv_bind_edu_mailbox_tip_title);
        // 通过教育邮箱绑定可获取提示
        eduMailboxTip = findChildView(R.id.tv_bind_edu_mailbox_tip);

        setupAgreementText();
    }

    public static EmailFragment newInstance() {
        return new EmailFragment();
    }

    /**
     * 设置绑定邮箱还是修改邮箱的类型
     */
    public static void setBindEmailType(Fragment fragment, int type) {
        if (fragment == null) {
            Logger.debug("setArguments fragment is null>error!");
            return;
        }

        // A new bundle replaces any earlier arguments, so only the last call's type survives.
        // EmailActivity calls this before adding the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("bind_email_type", type);
        fragment.setArguments(bundle);
    }

    /**
     * Enabled state, clickability and background are switched together, so the button's look
     * always matches whether taps reach its listener.
     */
    private void setNextButtonEnabled(boolean enabled) {
        Logger.debug("setNextButtonClickable clickable=" + enabled);
        if (enabled) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.shape_red_next_background);
            nextButton.setClickable(true);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.shape_red_next_background_invisible);
            nextButton.setClickable(false);
        }
    }

    @Override
    public String getEmail() {
        // Trimmed, so leading or trailing spaces are neither sent nor passed to the code page.
        return emailInput.getText().toString().trim();
    }

    private void setupAgreementText() {
        // 设置用户协议的文字
        agreementText.setText(getString(R.string.user_agreement, getString(R.string.binding_means_to_agree_with)));
        Map<String, String> listLinks = buildAgreementLinks();

        // Indexes are found in the trimmed text, and that same trimmed text fills the builder, so
        // span positions match what is shown. For example, a label at index 12 with length 14 gets
        // both spans on [12, 26).
        String text = agreementText.getText().toString().trim();
        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
        mSpannableStringBuilder.append(text);
        // Only the first occurrence of each label is linked, and a label absent from the sentence
        // is skipped.
        for (String key : listLinks.keySet()) {
            int startIndex = text.indexOf(key);
            if (startIndex < 0) {
                continue;
            }
            int endIndex = startIndex + key.length();
            String link = listLinks.get(key);

            ClickableLinkSpan clickableLinkSpan = new ClickableLinkSpan(link, true, new ClickableLinkSpan.OnLinkClickListener() {
                @Override
                public void onLinkClick(String link) {
                    // A click hands the link's URL to the presenter rather than opening it here.
                    presenter.openAgreementPage(link);
                }
            });

            //设置点击事件
            mSpannableStringBuilder.setSpan(clickableLinkSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置字体颜色
            mSpannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getHostActivity(), R.color.user_agreement_color)),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView does not route touches to clickable spans, so
        // the links would be coloured but not respond.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(mSpannableStringBuilder);
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    protected String createPageTag() {
        // Same tag that EmailActivity sends in its viewAppear event.
        return "eduActivity";
    }

    @Override
    public void attachPresenter(EmailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View rootView, Bundle savedInstanceState) {
        // Order matters: arguments are read before the title is chosen, and views exist before
        // setup and listeners touch them.
        readArguments();
        initViews();
        setupInput();
        bindListeners();
    }

    @Override
    public void showRewardDays(int days) {
        Logger.debug("setBindEduEmailRewardDays days=" + days);
        // The day count is passed as a string, so the day_vip_member format needs a string
        // placeholder; 30 fills it as "30".
        String tipDays = String.format(getString(R.string.day_vip_member), days + "");
        tipDaysText.setText(tipDays);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showEduMailboxTip(int days) {
        Logger.debug("setBindEduMailboxTip");
        // The first placeholder takes the day count as a string, and the second takes the app
        // name.
        String mailboxTip = String.format(getString(R.string.bind_edu_mailbox_tip), days + "", getString(R.string.app_name));
        eduMailboxTip.setText(mailboxTip);
    }

    @Override
    public void setEduRewardVisible(int visible) {
        Logger.debug("setBindEduEmailRewardVisible visible=" + visible);
        // visible is a View visibility constant applied to all three reward views at once, so they
        // always show or hide together.
        bindEduLayout.setVisibility(visible);
        eduMailboxTipTitle.setVisibility(visible);
        eduMailboxTip.setVisibility(visible);
    }

    /**
     * When an EmailFinishEvent reaches this subscriber, as EmailCodeFragment posts after a
     * successful bind, the entry page closes too.
     */
    @Subscribe
    public void onEventMainThread(EmailFinishEvent event) {
        getActivity().finish();
    }

    @Override
    public void showSendSuccess(String msg) {
        Logger.debug("sendEmailCodeSuccess msg=" + msg);
        // An empty message shows no toast, but the code page still opens.
        if (!TextUtils.isEmpty(msg)) {
            showToast2(msg);
        }
        // The address is read from the field again at this point, so the code page gets whatever
        // the field holds when the result arrives.
        EmailCodeActivity.launchEmailCodePage(getActivity(), getEmail(), bindEmailType);
    }

    @Override
    public void showSendFailure(String msg) {
        Logger.debug("sendEmailCodeFailed msg=" + msg);
        if (!TextUtils.isEmpty(msg)) {
            showToast2(msg);
        }
    }

    @Override
    public boolean onBackPressed() {
        hideKeyboardFromView(emailInput, getActivity());
        // The finish is posted 500 ms later on the button's handler. The check skips it if the
        // fragment has lost its activity or the activity is already finishing by then.
        nextButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                }
            }
        }, 500);
        // Returning true marks back as handled here.
        return true;
    }

}
