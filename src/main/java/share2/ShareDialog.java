/*
 * Bottom sheet dialog that lists share targets as icon-and-label entries and reports which one was
 * tapped. Call order matters: the constructor only captures the default display, build inflates
 * the layout and creates the dialog, and only after that can setPlatformList fill the list and
 * show display it. Tapping any entry forwards its Margins item to the listener, if one is set, and
 * then dismisses the sheet.
 */
package share2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import analytics.labels.AnalysisManager;
import analytics.labels.AnalyticsParams;
import app.share2.Margins;
import com.ellevik.scannerhd.scanner.R;
import logging.Logger;

import java.util.List;

public class ShareDialog {
    private Context context;
    private com.ellevik.scannerhd.core.view.dialog.TouchDismissDialog dialog;

    private TextView cancelView;

    private LinearLayout platformListLayout;


    /**
     * Its width is used in build to size the sheet to the full screen width.
     */
    private Display display;
    private OnPlatformSelectListener onPlatformSelectListener;

    public interface OnPlatformSelectListener {
        void onPlatformSelected(View view, Margins margins);
    }

    public ShareDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ShareDialog build() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_share_web_dialog, null);
        // Both the minimum width and the layout params use the display width, so the sheet spans
        // the screen.
        view.setMinimumWidth(display.getWidth());
        platformListLayout = view.findViewById(R.id.id_ll_platform_list);
        cancelView = view.findViewById(R.id.cancel_tv);

        dialog = new com.ellevik.scannerhd.core.view.dialog.TouchDismissDialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);

        view.setLayoutParams(new FrameLayout.LayoutParams(
                display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records a cancel analytics event before closing.
                AnalysisManager.eventActionWithMap("vipShareNew", AnalyticsParams.getToParams("Cancel"));
                dialog.dismiss();
            }
        });

        dialog.setOnTouchOutsideListener(new com.ellevik.scannerhd.core.view.dialog.TouchDismissDialog.OutsideTouchListener() {
            @Override
            public void onTouchOutside() {

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });

        Window dialogWindow = dialog.getWindow();
        // Anchored bottom-left with zero offsets; together with the full-width content this pins
        // the sheet along the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public void dismiss() {
        // Does nothing before build or when the dialog is not showing.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Each call appends one view per item without removing earlier ones; platformListLayout must
     * already exist, so build has to run first.
     */
    public void setPlatformList(final List<Margins> platforms){
        TextView textView;
        // The second value logs true when the list layout is still null.
        Logger.debug("setPlatformList=" + platforms.size() + " mLlPlatformList=" + (platformListLayout == null));
        for (int i = 0,size = platforms.size(); i < size; i++) {
            Margins margins = platforms.get(i);
            textView = new TextView(this.context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(R.dimen.font_smallest));
            textView.setTextColor(0xFF595959);
            // The item's getTop value is used as a string resource id for the label, and getLeft
            // as a drawable resource id for the icon.
            textView.setText(context.getResources().getString(margins.getTop()));
            textView.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.dimen_16_dip));
            Drawable drawable = ContextCompat.getDrawable(context, margins.getLeft());
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size first; without this the icon would have empty bounds.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, drawable, null, null);
            textView.setBackgroundResource(R.drawable.shape_ripple);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The index tag lets the shared click handler look the item up again in platforms.
            textView.setTag(i);
            textView.setPadding((int) context.getResources().getDimension(R.dimen.dimen_10_dip),
                    (int) context.getResources().getDimension(R.dimen.dimen_10_dip),
                    (int) context.getResources().getDimension(R.dimen.dimen_10_dip),
                    (int) context.getResources().getDimension(R.dimen.dimen_10_dip));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getTag() instanceof Integer){
                        if(onPlatformSelectListener != null){
                            onPlatformSelectListener.onPlatformSelected(v, platforms.get((int) v.getTag()));
                        }
                    }
                    // The sheet closes on every tap, whether or not a listener is set.
                    dismiss();
                }
            });
            layout.rightMargin = (int) context.getResources().getDimension(R.dimen.dimen_40_dip);
            platformListLayout.addView(textView,layout);
        }
        platformListLayout.requestLayout();
    }

    public void setOnPlatformSelectListener(OnPlatformSelectListener listener){
        onPlatformSelectListener = listener;
    }

    public void show() {
        // Does nothing before build or while already showing.
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
        }
    }
}
