/*
 * Builds and shows a selection sheet pinned to the bottom of the screen. Callers create the
 * object, call builder() or build() to inflate the layout and create the dialog, chain the setters
 * and item adders, then call show(). The item adders only record SheetItem entries. show() turns
 * them into row views through populateItems(), which picks a plain text row or an icon row by the
 * item layout mode. Each row click dismisses the dialog and then passes the row's 1-based position
 * to that item's listener.
 */
package com.ellevik.scannerhd.core.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ellevik.scannerhd.core.R;
import com.ellevik.scannerhd.core.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog {

    private Context context;

    private TouchDismissDialog dialog;

    private TextView txtTitle;

    private ImageView imgCancel;

    private ScrollView sLayout_content;

    private LinearLayout lLayout_content;

    /**
     * Set by setTitle and read by setItemBackground, where a single row under a title gets a flat
     * white background instead of the selector drawable.
     */
    private boolean showTitle = false;

    private List<SheetItem> sheetItemList;

    private Display display;

    /**
     * Collects every row view that show() attaches; it is created together with sheetItemList on
     * the first add.
     */
    private List<View> sheetViewList;

    /**
     * 1 selects plain text rows built by createTextItem; any other value selects the inflated icon
     * row from createImageItem.
     */
    private int mItemLayoutMode = 1;


    public interface ShowCallback {
    }

    public interface DismissCallback {
    }

    public interface CancelCallback {
    }


    /**
     * Only caches the default display; no views or dialog exist until builder() runs.
     */
    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ActionSheetDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_actionsheet, null);

        // 设置Dialog最小宽度为屏幕宽度
        view.setMinimumWidth(display.getWidth());

        // 获取自定义Dialog布局中的控件
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view
                .findViewById(R.id.lLayout_content);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        imgCancel = (ImageView) view.findViewById(R.id.img_cancel);
        // The close icon calls dismiss() directly, so it closes the sheet even after
        // setCancelable(false).
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new TouchDismissDialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        dialog.setOnTouchOutsideListener(new TouchDismissDialog.OutsideTouchListener() {
            @Override
            public void onTouchOutside() {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        // 获取Dialog窗口和窗口布局参数
        Window dialogWindow = dialog.getWindow();
        // Left-bottom gravity with zero x and y offsets holds the sheet against the bottom edge,
        // and the screen-width minimum set above makes it span the full width.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }


    /**
     * Empties only the item list; rows already attached stay until the next show(), whose
     * populateItems() clears and rebuilds them.
     */
    public void clearItems() {
        if (null != sheetItemList) {
            sheetItemList.clear();
        }
    }

    /**
     * This and the other setters that touch dialog or txtTitle dereference fields created in
     * builder(), so builder() or build() must be called first or they throw NullPointerException.
     */
    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCancelOnOutsideTouch(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Once called, the title stays visible and showTitle stays true for every later show; nothing
     * resets them.
     */
    public ActionSheetDialog setTitle(String title) {
        showTitle = true;
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(title);
        return this;
    }

    public ActionSheetDialog setItemLayoutMode(int mode) {
        mItemLayoutMode = mode;
        return this;
    }


    private TextView createTextView(String txt) {
        TextView textView = new TextView(context);
        textView.setText(txt);
        // Uses COMPLEX_UNIT_PX because getDimensionPixelSize has already converted the dimension
        // to pixels; the default sp unit would scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dimen_29_dip));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(context.getResources().getColor(R.color.color_3f3d4b));
        return textView;
    }


    /**
     * Each of the three adders creates both lists on the first add, so rows keep insertion order
     * even when adders are mixed.
     */
    public ActionSheetDialog addItem(String strItem, SheetItemColor color, ItemClickListener listener) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
            sheetViewList = new ArrayList<>();
        }
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }


    public ActionSheetDialog addDetailedItem(String txt, String des, SheetItemColor color, boolean showCheckImg, int imgLeftId, int imgRightId, boolean showVipImg, final ItemClickListener listener) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
            sheetViewList = new ArrayList<>();
        }
        sheetItemList.add(new SheetItem(txt, des, showCheckImg, color, imgLeftId, imgRightId, showVipImg, listener));
        return this;
    }


    public ActionSheetDialog addItemWithFlag(String txt, boolean showFlag, final ItemClickListener listener) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
            sheetViewList = new ArrayList<>();
        }
        // The flag both shows the check mark and switches the text to Red. The empty subtitle and
        // zero icon ids hide those parts in the icon row.
        sheetItemList.add(new SheetItem(txt, "", showFlag, showFlag ? SheetItemColor.Red : SheetItemColor.BLACK, 0, 0, false, listener));
        return this;
    }


    /**
     * Inflates against the container with attachToRoot false, so the row gets LinearLayout params
     * from its XML without being attached here; populateItems adds it later.
     */
    private View createImageItem(final LinearLayout lLayout_content1, final SheetItem sheetItem) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.action_sheet_with_img_item, lLayout_content1, false);
        ImageView leftImg = view.findViewById(R.id.id_action_sheet_item_img_left);
        ImageView rightImg = view.findViewById(R.id.id_action_sheet_item_img_right);
        ImageView vipImg = view.findViewById(R.id.iv_vip);
        TextView midTxt = view.findViewById(R.id.id_action_sheet_item_txt_mid);
        TextView desTxt = view.findViewById(R.id.tv_des);
        ImageView checkImg = view.findViewById(R.id.iv_check);
        final View contentView = view.findViewById(R.id.rl_content);

        checkImg.setVisibility(sheetItem.checked ? View.VISIBLE : View.GONE);
        // An icon id of zero or below hides the image instead of setting a resource. The
        // three-argument SheetItem constructor leaves both ids at that value.
        if (sheetItem.leftIcon <= 0) {
            leftImg.setVisibility(View.GONE);
        } else {
            leftImg.setBackgroundResource(sheetItem.leftIcon);
        }
        if (sheetItem.rightIcon <= 0) {
            rightImg.setVisibility(View.GONE);
        } else {
            rightImg.setBackgroundResource(sheetItem.rightIcon);
        }
        vipImg.setVisibility(sheetItem.vip ? View.VISIBLE : View.GONE);
        midTxt.setText(sheetItem.titleText);
        int marginTopAndBottom;
        // With a subtitle the vertical padding uses the 19 dip dimension; without one it uses the
        // 38 dip dimension and the subtitle view is removed from layout.
        if (!TextUtils.isEmpty(sheetItem.subtitle)) {
            desTxt.setText(sheetItem.subtitle);
            marginTopAndBottom = context.getResources().getDimensionPixelSize(R.dimen.dimen_19_dip);
        } else {
            desTxt.setVisibility(View.GONE);
            marginTopAndBottom = context.getResources().getDimensionPixelSize(R.dimen.dimen_38_dip);
        }
        contentView.setPadding(0, marginTopAndBottom, 0, marginTopAndBottom);
        applyTextColor(midTxt, sheetItem.color);
        return view;
    }

    private View createTextItem(final SheetItem mSheetItem) {
        TextView textView = createTextView(mSheetItem.titleText);
        applyTextColor(textView, mSheetItem.color);
        applyItemHeight(textView);
        return textView;
    }

    private void applyItemHeight(View view) {
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 60 dp to pixels with rounding. For example, a density of 2.75 gives 165 + 0.5 =
        // 165.5, which truncates to 165 px.
        int height = (int) (density * 60 + 0.5f);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
    }

    private void applyTextColor(TextView textView, SheetItemColor color) {
        // A null color falls back to Blue, so an item added with no color still renders.
        if (color == null) {
            color = SheetItemColor.Blue;
        }
        textView.setTextColor(Color.parseColor(color.getName()));
    }

    private void setItemBackground(int itemNum, View view, int i) {
        // Only a sheet with exactly one row and a title gets plain white; every other case uses
        // the pressed-state selector drawable.
        if (itemNum == 1) {
            if (showTitle) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                view.setBackgroundResource(R.drawable.selector_item_white_gray_bg_2);
            }
        } else {
            view.setBackgroundResource(R.drawable.selector_item_white_gray_bg_2);
        }
    }

    private void populateItems() {
        // Clearing first means repeated show() calls rebuild rows from the current list instead of
        // stacking copies.
        lLayout_content.removeAllViews();
        if (sheetItemList != null && sheetItemList.size() > 0) {
            int itemNum = sheetItemList.size();
            // Seven or more rows cap the scroll area at half the display height, so a 1920 px
            // display gives 960 px and the remaining rows scroll. Fewer rows leave the current
            // height unchanged.
            if (itemNum >= 7) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content
                        .getLayoutParams();
                params.height = display.getHeight() / 2;
                sLayout_content.setLayoutParams(params);
            }
            // The loop counts from 1, so index, which is the position handed to the listener, is
            // 1-based: the first row reports 1.
            for (int i = 1; i <= itemNum; i++) {
                final int index = i;
                final ItemClickListener listener;
                final SheetItem mSheetItem = sheetItemList.get(i - 1);
                listener = mSheetItem.listener;
                View item = (mItemLayoutMode == 1) ? createTextItem(mSheetItem) : createImageItem(lLayout_content, mSheetItem);
                setItemBackground(itemNum, item, i);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses the sheet first, then calls that item's listener with the
                        // 1-based index.
                        dialog.dismiss();
                        listener.onItemClick(index);
                    }
                });
                lLayout_content.addView(item);
                sheetViewList.add(item);
            }
        }
    }

    /**
     * Rows are built at show time, so every item added between builder() and show() appears.
     */
    public void show() {
        populateItems();
        dialog.show();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Plain holder for one row. The three-argument constructor leaves subtitle null, both flags
     * false and both icon ids 0, which the icon row treats as hidden.
     */
    public class SheetItem {
        String titleText;
        String subtitle;
        boolean checked;
        boolean vip;
        SheetItemColor color;
        ItemClickListener listener;
        int leftIcon, rightIcon;

        public SheetItem(String name, SheetItemColor sheetItemColor,
                         ItemClickListener listener) {
            this.titleText = name;
            this.color = sheetItemColor;
            this.listener = listener;
        }

        public SheetItem(String txt, String subtitle, boolean checked, SheetItemColor color, int leftIcon, int rightIcon, boolean vip, ItemClickListener listener) {
            this.titleText = txt;
            this.subtitle = subtitle;
            this.vip = vip;
            this.color = color;
            this.leftIcon = leftIcon;
            this.rightIcon = rightIcon;
            this.checked = checked;
            this.listener = listener;
        }
    }

    public enum SheetItemColor {
        /**
         * Red is read from the app's colorPrimary when the enum is first used. getColor returns an
         * ARGB int, toHexString gives for example ff1a2b3c, and substring(2) drops the alpha pair
         * to yield #1a2b3c for Color.parseColor.
         */
        Blue("#037BFF"), Red("#" + Integer.toHexString(BaseApplication.getInstance().getResources().getColor(R.color.colorPrimary)).substring(2)), GRAY("#AAAAAA"), BLACK("#303030");

        private String name;

        private SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Changes a shared enum constant, so a new color applies to every later sheet in the
         * process.
         */
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * build, setCanceledOnTouchOutside and addSheetItem only forward to builder,
     * setCancelOnOutsideTouch and addItem.
     */
    public ActionSheetDialog build() {
        return builder();
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        return setCancelOnOutsideTouch(cancel);
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, ItemClickListener listener) {
        return addItem(strItem, color, listener);
    }

    /**
     * An item listener that hears the tapped row through onClick.
     */
    public interface OnSheetItemClickListener extends ItemClickListener {
        /**
         * The default onItemClick forwards the same 1-based position, so implementers receive it
         * as which.
         */
        void onClick(int which);

        @Override
        default void onItemClick(int position) {
            onClick(position);
        }
    }
}
