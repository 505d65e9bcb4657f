/*
 * Wraps a TouchDismissDialog that fills the display and is pinned to the bottom center; it lists
 * TranslationLanguage entries in a RecyclerView and lets the caller mark one entry as selected.
 * The constructor inflates the layout, finds the views, builds the adapter and applies the theme,
 * so every public method can run right after construction. Callers pass data with setLanguages,
 * wire clicks with setItemClickListener, pick the highlighted row with selectByCode or
 * selectPosition, and then call show. selectByCode searches the stored languages list, and its
 * indices are used as adapter positions.
 */
package com.ellevik.scannerhd.scanner.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevik.scannerhd.core.view.dialog.TouchDismissDialog;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.request.entity.TranslationLanguage;

import app.file.CollectionUtils;
import app.file.ClickUtils;
import app.ui2.LanguageAdapter;

import java.util.List;

public class LanguageSelectDialog {

    private Dialog dialog;
    private Activity activity;

    private TextView titleView;
    private View contentView;

    private LanguageAdapter adapter;
    private List<TranslationLanguage> languages;

    private LangIndicator letterIndicator;
    private RecyclerView listView;
    private Display display;
    private int themeStyle;
    private ImageView closeButton;
    private View emptyView;

    private int fromType;

    /**
     * Creates the adapter and attaches it to a vertical LinearLayoutManager. initViews calls this
     * method, so the adapter exists before updateTheme or any public setter runs.
     */
    private void initList(View dialogView) {
        listView = dialogView.findViewById(R.id.rv_lang_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(layoutManager);
        adapter = new LanguageAdapter();
        // The adapter receives themeStyle as its mode, the same value that picks the theme.
        adapter.setMode(themeStyle);
        listView.setAdapter(adapter);
    }

    /**
     * Picks the title color, panel background and close icon from themeStyle, and any value other
     * than 0 gets the light set. This must run after initViews, because it dereferences titleView,
     * contentView and closeButton.
     */
    private void updateTheme() {
        // 0 selects the dark style
        if (themeStyle == 0) {
            titleView.setTextColor(Color.WHITE);
            contentView.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                                                                  R.drawable.black_90_top_right_corner_31,
                                                                  null));
            closeButton.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(),
                                                                     R.drawable.ic_lang_dialog_close_dark,
                                                                     null));
        } else {
            titleView.setTextColor(activity.getResources().getColor(R.color.color_0A0B0D));
            contentView.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                                                                  R.drawable.white_90_top_right_corner_31,
                                                                  null));
            closeButton.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(),
                                                                     R.drawable.ic_lang_dialog_close_light,
                                                                     null));
        }
    }

    private void initViews(View dialogView) {
        closeButton = dialogView.findViewById(R.id.iv_btn_close);
        contentView = dialogView.findViewById(R.id.content_layout);
        titleView = dialogView.findViewById(R.id.tv_title);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtils.isFastClick() flags are ignored, so quick repeated taps on
                // the close button are dropped.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                dialog.dismiss();
            }
        });
        emptyView = dialogView.findViewById(R.id.empty_view);
        // The empty area dismisses on any tap, without the fast-click filter that the close button
        // uses.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        letterIndicator = dialogView.findViewById(R.id.letter_indicator);
        letterIndicator.setOnLetterSelectedListener(new LangIndicator.OnLetterSelectedListener() {
            @Override
            public void onLetterSelected(int position, String code) {

            }
        });
        initList(dialogView);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Passes the position to the adapter as it is, with no range check against the language list.
     */
    public void selectPosition(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

    /**
     * Runs a linear search for the first language whose code equals the argument. Its index in the
     * stored list is used as the adapter position, which lines up because setLanguages gives the
     * same list to the adapter. Example: with codes [en, fr, de], passing fr selects position 1.
     * No match, or a null or empty list, leaves the selection unchanged. The code argument must be
     * non-null, because equals is called on it.
     */
    public void selectByCode(String code) {
        if (CollectionUtils.isNotEmpty(languages)) {
            for (int i = 0; i < languages.size(); i++) {
                if (code.equals(languages.get(i).getCode())) {
                    selectPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * The list is stored even when it is empty or null, but only a non-empty list reaches the
     * adapter. After such a call the adapter keeps showing its previous rows, while selectByCode
     * finds nothing.
     */
    public void setLanguages(List<TranslationLanguage> languages) {
        this.languages = languages;
        if (CollectionUtils.isNotEmpty(this.languages)) {
            adapter.setLanguages(this.languages);
            adapter.notifyDataSetChanged();
        }
    }

    public void setItemClickListener(LanguageAdapter.OnLanguageClickListener listener) {
        if (adapter != null) {
            adapter.setOnLanguageClickListener(listener);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The order matters here. The content is set and the views are found before updateTheme colors
     * them, and the window attributes are applied last. themeStyle 0 gives the dark look and any
     * other value gives the light one.
     */
    public LanguageSelectDialog(Activity activity, int themeStyle, int fromType) {
        this.themeStyle = themeStyle;
        this.activity = activity;
        this.fromType = fromType;
        dialog = new TouchDismissDialog(activity, R.style.ActionSheetDialogStyle);
        View dialogView =
                LayoutInflater.from(activity).inflate(R.layout.layout_lang_select_dialog, null);

        // Both the inflated root and the window are sized to the default display's pixel
        // dimensions, so on a 1080x2340 display the dialog covers 1080x2340 with zero offset from
        // the bottom.
        display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(display.getWidth(), display.getHeight());
        dialogView.setLayoutParams(params);

        dialog.setContentView(dialogView);
        initViews(dialogView);
        updateTheme();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth();
        lp.height = display.getHeight();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
    }

}
