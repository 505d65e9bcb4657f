/*
 * Builds a compound view with a source-language label, a target-language label and a swap button,
 * all driven by a cached list of supported translation languages. At construction it inflates the
 * layout, reads the style, applies the theme, attaches click handlers and then loads the language
 * lists and initial codes, in that order. Tapping either label opens a selection dialog that is
 * created on first use. Picking an item updates that label and the stored code in AppFlags, then
 * notifies the listener. The swap button exchanges the two codes and labels, first resolving an
 * "auto" source, since it cannot become a target.
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.request.entity.TranslationLanguage;
import com.ellevik.scannerhd.scanner.request.entity.TranslationLanguageResult;

import config.flags.AppFlags;

import app.file.ClickUtils;
import app.file.CollectionUtils;
import app.file.LocaleInfo;

import app.ui2.LanguageAdapter;

import sysconfig.SystemConfigCache;

import analytics.labels.ReportLabels;
import analytics.storage.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * packageName    : com.ellevik.scannerhd.scanner.view
 * description    : 翻译语言选择器Tab
 */
public class LangSelectorTab extends LinearLayout {
    private ImageView ivDownDist;
    private ImageView ivDownOrigin;
    private ImageView ivSwitch;
    /**
     * 0 selects white text and light icons in applyTheme; any other value selects black text and
     * dark icons. The value is also passed to each dialog when it is created.
     */
    private int themeStyle = 0;
    /**
     * Created on the first tap of its label and reused afterwards; the swap handler keeps its
     * selection in step once it exists.
     */
    private LanguageSelectDialog originLangDialog;
    private LanguageSelectDialog distLangDialog;
    private TextView tvOrigin;
    private TextView tvDist;
    private View llOrigin;
    private View llDist;
    /**
     * Full cached list, including category header rows and any leading auto-detect rows; it backs
     * the source dialog and source-label lookups.
     */
    private List<TranslationLanguage> originLanguages = new ArrayList<>();
    /**
     * Same rows with a leading "-" row and "auto" row removed when both are present; it backs the
     * target dialog and target-label lookups.
     */
    private List<TranslationLanguage> distLanguages = new ArrayList<>();
    /**
     * May be "auto"; the swap handler converts "auto" to a real code before it can reach
     * distLangCode.
     */
    private String originLangCode;
    private String distLangCode;
    /**
     * Page identifier used for the analytics "comefrom" label and passed to the dialogs, which
     * capture it when they are created, so it should be set before the first tap.
     */
    private int fromType;

    /**
     * Code constructor: the style comes from the argument, since there are no XML attributes to
     * read.
     */
    public LangSelectorTab(Context context, int themeStyle) {
        super(context);
        this.themeStyle = themeStyle;
        initView(null);
    }

    /**
     * Inflation constructor: themeStyle comes from the theme_style attribute and defaults to 0.
     */
    public LangSelectorTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public LangSelectorTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private View container;

    /**
     * readStyleAttributes must run before applyTheme. All view lookups must come before applyTheme
     * and setClickListeners, which use those views. loadLanguages runs last because it writes into
     * the text views.
     */
    private void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lang_select_tab, this);
        readStyleAttributes(attrs);

        // 初始化组件
        llOrigin = findViewById(R.id.ll_origin);
        llDist = findViewById(R.id.ll_dist);
        ivSwitch = findViewById(R.id.iv_switch);
        tvOrigin = findViewById(R.id.tv_origin);
        tvDist = findViewById(R.id.tv_dist);
        ivDownOrigin = findViewById(R.id.iv_down_origin);
        ivDownDist = findViewById(R.id.iv_down_dist);
        ivSwitch = findViewById(R.id.iv_switch);
        container = findViewById(R.id.ll_container);

        applyTheme();
        setClickListeners();
        loadLanguages();
    }

    /**
     * Updates the label, the in-memory code and the persisted code. Notifying the listener is left
     * to the caller.
     */
    private void onOriginLanguageSelected(TranslationLanguage language) {
        String languageName = language.getLanguage();
        tvOrigin.setText(abbreviateLanguage(languageName));
        originLangCode = language.getCode();
        AppFlags.setTranslationOriginLang(language.getCode());
    }

    /**
     * Does nothing for a null or empty code. An unknown code clears the label, because
     * findDistLanguageName then returns an empty string.
     */
    private void updateDistText() {
        if (!TextUtils.isEmpty(distLangCode)) {
            tvDist.setText(findDistLanguageName(distLangCode));
        }
    }

    /**
     * Scans the full source list, so "auto" and header rows can match. The last matching entry
     * wins, and an unknown code leaves the label unchanged.
     */
    private void updateOriginText() {
        if (!TextUtils.isEmpty(originLangCode)) {
            for (int i = 0; i < originLanguages.size(); i++) {
                TranslationLanguage translationLanguage = originLanguages.get(i);
                String targetCode = translationLanguage.getCode();
                if (originLangCode.equals(targetCode)) {
                    tvOrigin.setText(abbreviateLanguage(translationLanguage.getLanguage()));
                }
            }
        }
    }

    /**
     * Cuts a name to at most one character on a Chinese-language device and four otherwise:
     * "English" becomes "Engl", while "Thai" or a three-letter name stays whole.
     */
    private String abbreviateLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return "";
        } else {
            int maxLength = LocaleInfo.isChineseLanguage(getContext()) ? 1 : 4;
            int languageLength = language.length();
            maxLength = Math.min(languageLength, maxLength);
            return language.substring(0, maxLength);
        }

    }

    /**
     * Target-side counterpart of onOriginLanguageSelected.
     */
    private void onDistLanguageSelected(TranslationLanguage language) {
        String languageName = language.getLanguage();
        tvDist.setText(abbreviateLanguage(languageName));
        distLangCode = language.getCode();
        AppFlags.setTranslationDistLang(language.getCode());
    }

    /**
     * Linear scan of the target list. It returns the abbreviated name of the last entry whose code
     * equals dstCode, or an empty string if none does; dstCode must not be null.
     */
    private String findDistLanguageName(String dstCode) {
        String languageName = "";
        for (int i = 0; i < distLanguages.size(); i++) {
            TranslationLanguage translationLanguage = distLanguages.get(i);
            String targetCode = translationLanguage.getCode();
            if (dstCode.equals(targetCode)) {
                languageName = abbreviateLanguage(translationLanguage.getLanguage());
            }
        }
        return languageName;
    }

    private LanguageChangeListener languageChangeListener;

    private void readStyleAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext()
                .obtainStyledAttributes(attrs, R.styleable.LangSelectorTab);
        themeStyle = typedArray.getInt(R.styleable.LangSelectorTab_theme_style, 0);
        // The TypedArray is recycled right after the single read, as the platform requires.
        typedArray.recycle();
    }

    /**
     * The lists are filled first, then codes are read, and only then are labels resolved, since
     * the default target and label lookup need the lists.
     */
    private void loadLanguages() {
        // Empty when the cache holds nothing or reading it throws.
        List<TranslationLanguage> languageList = getTranslationLanguageFromCache();
        originLanguages.clear();
        // originLanguages receives the elements before filterLanguageList trims languageList, so
        // the source list keeps its leading rows.
        originLanguages.addAll(languageList);
        filterLanguageList(languageList);
        // getInitDistLangCode can fall back to the phone language, whose Traditional Chinese check
        // reads distLanguages, so the filter above must already have run.
        originLangCode = getInitOriginLangCode();
        distLangCode = getInitDistLangCode();

        updateOriginText();
        updateDistText();
    }

    /**
     * Drops the first two rows only when the first row's name is "-" and the second row's code is
     * "auto". For example, ["-", auto, header, en] becomes [header, en]. With fewer than two rows,
     * or any other first pair, the rows are copied unchanged.
     */
    private void filterLanguageList(List<TranslationLanguage> languageList) {
        if (languageList.size() >= 2) {
            String title = languageList.get(0).getLanguage();
            String code = languageList.get(1).getCode();
            if ("-".equals(title) && "auto".equals(code)) {
                // Index 0 is removed twice because the second row shifts into index 0 after the
                // first removal.
                languageList.remove(0);
                languageList.remove(0);
            }
        }
        distLanguages.clear();
        distLanguages.addAll(languageList);
    }

    private void setClickListeners() {
        llOrigin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when ClickUtils reports a repeated tap, so a burst of taps does
                // not open or log the dialog again.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The dialog needs an Activity; with any other context the tap does nothing, not
                // even the analytics event.
                if (getContext() instanceof Activity) {
                    Activity act = (Activity) getContext();
                    // Title, list, selection and handler are set only at creation. Later taps just
                    // show the dialog again, with whatever selection the swap handler has set
                    // since.
                    if (originLangDialog == null) {
                        originLangDialog = new LanguageSelectDialog(act, themeStyle, fromType);
                        originLangDialog.setTitle(getResources()
                                .getString(R.string.select_origin_lang_please));
                        originLangDialog.setLanguages(originLanguages);
                        originLangDialog.selectByCode(originLangCode);
                        originLangDialog.setItemClickListener(
                                new LanguageAdapter.OnLanguageClickListener() {
                                    @Override
                                    public void onLanguageClick(TranslationLanguage item,
                                            int position) {
                                        // The source code is updated first, so the listener
                                        // receives the new source together with the current
                                        // target.
                                        onOriginLanguageSelected(item);
                                        if (languageChangeListener != null) {
                                            languageChangeListener.onLanguageChanged(originLangCode,
                                                    distLangCode);
                                        }
                                        originLangDialog.dismiss();
                                    }
                                });
                    }
                    originLangDialog.show();
                    // Logged on every open; from_object tells the source label apart from the
                    // target label.
                    Map<String, Object> params = new HashMap<>();
                    params.put("comefrom", ReportLabels.pageName(fromType));
                    params.put("from_object", "sourceLang");
                    Analytics.trackEvent("scannerHD_psc_transLangSelect", params);
                }
            }
        });

        llDist.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickUtils.isFastClick()) {
                    return;
                }

                if (getContext() instanceof Activity) {
                    Activity act = (Activity) getContext();
                    // Built once, like the source dialog, but over the filtered target list.
                    if (distLangDialog == null) {
                        distLangDialog = new LanguageSelectDialog(act, themeStyle, fromType);
                        distLangDialog.setLanguages(distLanguages);
                        distLangDialog.setTitle(getResources()
                                .getString(R.string.select_dist_lang_please));
                        distLangDialog.selectByCode(distLangCode);
                        distLangDialog
                                .setItemClickListener(new LanguageAdapter.OnLanguageClickListener() {
                                    @Override
                                    public void onLanguageClick(TranslationLanguage item,
                                            int position) {
                                        // The target code is updated before notifying, so the
                                        // listener receives the current source with the new
                                        // target.
                                        onDistLanguageSelected(item);
                                        if (languageChangeListener != null) {
                                            languageChangeListener.onLanguageChanged(originLangCode,
                                                    distLangCode);
                                        }
                                        distLangDialog.dismiss();
                                    }
                                });
                    }
                    distLangDialog.show();
                    Map<String, Object> params = new HashMap<>();
                    params.put("comefrom", ReportLabels.pageName(fromType));
                    params.put("from_object", "targetLang");
                    Analytics.trackEvent("scannerHD_psc_transLangSelect", params);
                }
            }
        });

        ivSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses ClickUtils.isClickWithin(300) instead of isFastClick, giving the swap
                // button its own repeat-tap threshold.
                if (ClickUtils.isClickWithin(300)) {
                    return;
                }
                // The old source label is saved before tvOrigin is overwritten, so it can become
                // the new target label.
                CharSequence tempText = tvOrigin.getText();
                // "auto" cannot become a target. It is first resolved to the phone's language, or
                // to "en" when that equals the current target. If the codes would still be
                // identical, the swap is skipped. The label is then looked up in the target list.
                if ("auto".equals(originLangCode)) {
                    // Example: source "auto", target "fr", phone "de". The source becomes "de",
                    // and the swap gives source "fr" and target "de". With phone "fr", the source
                    // becomes "en" instead. It reverts only when both the phone code and the
                    // target are "en".
                    originLangCode = getPhoneLangTranslationCode();
                    if (originLangCode.equals(distLangCode)) {
                        originLangCode = "en";
                    }
                    if (originLangCode.equals(distLangCode)) {
                        originLangCode = "auto";
                        // Returning here leaves the codes, labels, stored flags and listener all
                        // untouched.
                        return;
                    }
                    // The resolved code is looked up in the target list, and that label replaces
                    // the old "auto" label.
                    tempText = findDistLanguageName(originLangCode);
                }
                String tempCode = originLangCode;
                originLangCode = distLangCode;
                distLangCode = tempCode;

                // Both codes are persisted, so getInitOriginLangCode and getInitDistLangCode read
                // the swapped pair the next time the view is built.
                AppFlags.setTranslationOriginLang(originLangCode);
                AppFlags.setTranslationDistLang(distLangCode);

                // Existing dialogs are resynced so their highlighted items match the new codes;
                // dialogs not yet created pick up the codes when first opened.
                if (originLangDialog != null) {
                    originLangDialog.selectByCode(originLangCode);
                }
                if (distLangDialog != null) {
                    distLangDialog.selectByCode(distLangCode);
                }
                // The labels are swapped as text rather than looked up again, except for the
                // resolved "auto" case above.
                tvOrigin.setText(tvDist.getText());
                tvDist.setText(tempText);

                if (languageChangeListener != null) {
                    languageChangeListener.onLanguageChanged(originLangCode, distLangCode);
                }

            }
        });
    }

    /**
     * The branch picks the background, switch icon, text colour and arrow icon. The colour and
     * arrow are then applied to the target side after the branch, so both sides match.
     */
    private void applyTheme() {
        int textColor;
        int downIcon;
        if (themeStyle == 0) {
            container.setBackground(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.white_15_corner_32, null));
            textColor = R.color.white;
            tvOrigin.setTextColor(getResources().getColor(textColor));
            downIcon = R.drawable.ic_lang_down_light;
            ivDownOrigin.setImageDrawable(ResourcesCompat
                    .getDrawable(getResources(), downIcon, null));
            ivSwitch.setImageDrawable(ResourcesCompat
                    .getDrawable(getResources(), R.drawable.icon_lang_switch, null));
            ivSwitch.setBackground(ResourcesCompat
                    .getDrawable(getResources(), R.drawable.white_25_corner_32, null));

        } else {
            container.setBackground(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.bg_0a0b0d_5_corner_32, null));
            textColor = R.color.black;
            tvOrigin.setTextColor(getResources().getColor(textColor));
            downIcon = R.drawable.ic_lang_down_dark;
            ivDownOrigin.setImageDrawable(ResourcesCompat
                    .getDrawable(getResources(), downIcon, null));

            ivSwitch.setBackground(ResourcesCompat
                    .getDrawable(getResources(), R.drawable.bg_0a0b0d_10_corner_32, null));
            ivSwitch.setImageDrawable(ResourcesCompat
                    .getDrawable(getResources(), R.drawable.ic_lang_switch_dark, null));
        }
        tvDist.setTextColor(getResources().getColor(textColor));
        ivDownDist.setImageDrawable(ResourcesCompat
                .getDrawable(getResources(), downIcon, null));
    }

    /**
     * 获取初始化的目标语言
     */
    private String getInitDistLangCode() {
        // A stored non-empty target wins. Otherwise the phone language is used, and if that code
        // is not in distLanguages, updateDistText leaves the label empty.
        String storeLangCode = AppFlags.getTranslationDistLang();
        if (!TextUtils.isEmpty(storeLangCode)) {
            return storeLangCode;
        }
        return getPhoneLangTranslationCode();
    }

    /**
     * 获取初始化的原文语言
     */
    private String getInitOriginLangCode() {
        String storeLangCode = AppFlags.getTranslationOriginLang();
        if (!TextUtils.isEmpty(storeLangCode)) {
            return storeLangCode;
        }
        // Without a stored choice, the source defaults to auto-detection.
        return "auto";
    }

    /**
     * 返回手机的当前语言所对应的翻译语言简码
     */
    private String getPhoneLangTranslationCode() {
        // On a non-Chinese device, the LocaleInfo language is returned as is. Chinese maps to
        // "zh-CN", or to "zh-TW" for non-simplified Chinese when the target list offers that code.
        String phoneLang = LocaleInfo.getLanguage(BaseApplication.getInstance());
        if (LocaleInfo.isChineseLanguage(BaseApplication.getInstance())) {
            phoneLang = "zh-CN";
            boolean isCn = LocaleInfo.isSimplifiedChinese(BaseApplication.getInstance());
            if (!isCn) {
                // Reads distLanguages, so the result depends on loadLanguages having filled it.
                // With an empty list, non-simplified Chinese stays "zh-CN".
                for (int i = 0; i < distLanguages.size(); i++) {
                    TranslationLanguage translationLanguage = distLanguages.get(i);
                    String targetCode = translationLanguage.getCode();
                    if ("zh-TW".equals(targetCode)) {
                        phoneLang = "zh-TW";
                    }
                }
            }
        }
        return phoneLang;
    }

    /**
     * 从缓存中获取所支持的语言列表
     */
    private List<TranslationLanguage> getTranslationLanguageFromCache() {
        // Flattens the cached groups into one list: each group adds a header row of type 1, named
        // after its category, followed by its languages. For example, two groups of 3 and 5 give
        // 10 rows.
        List<TranslationLanguage> list = new ArrayList<>();
        try {
            List<TranslationLanguageResult> dataList = SystemConfigCache.getTranslationSupportLanguages();
            if (CollectionUtils.isNotEmpty(dataList)) {
                for (int i = 0; i < dataList.size(); i++) {
                    TranslationLanguageResult translationLanguageResult = dataList.get(i);
                    TranslationLanguage itemTitle = new TranslationLanguage();
                    itemTitle.setType(1);
                    itemTitle.setLanguage(translationLanguageResult.getCategory());
                    List<TranslationLanguage> innerList = translationLanguageResult.getList();
                    list.add(itemTitle);
                    list.addAll(innerList);
                }
            }
        } catch (Exception e) {
            // Any failure, such as addAll throwing on a null group list, is logged, and the rows
            // built so far are returned.
            e.printStackTrace();
        }

        return list;
    }

    public String getDistLangCode() {
        return distLangCode;
    }

    public String getOriginLangCode() {
        return originLangCode;
    }

    /**
     * Updates only the field and the label; it neither persists the code, notifies the listener
     * nor resyncs an existing dialog.
     */
    public void setDistLangCode(String distLangCode) {
        this.distLangCode = distLangCode;
        updateDistText();
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setOnLanguageChangeListener(LanguageChangeListener listener) {
        this.languageChangeListener = listener;
    }

    /**
     * Same as setDistLangCode, for the source side.
     */
    public void setOriginLangCode(String originLangCode) {
        this.originLangCode = originLangCode;
        updateOriginText();
    }

    /**
     * Called after a pick in either dialog and after a completed swap, each time with the full
     * current pair.
     */
    public interface LanguageChangeListener {
        void onLanguageChanged(String originCode, String distCode);
    }
}
