/*
 * A popup that inflates the "more" menu layout and sends clicks on both items to one caller
 * listener with the clicked view, so the caller tells the items apart by view id. Its window is
 * fixed at the given minimum size. The transparent background and outside touchability let a tap
 * outside close it.
 */
package app.ocr.result2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.ellevik.scannerhd.scanner.R;

/**
 * 识别结果页的“更多”弹窗：重新识别、删除。A click on either item goes to the listener.
 */
public class OcrResultMorePopup extends PopupWindow {

    private final View menuView;

    public interface ActionListener {
        void onClick(View view);
    }

    public OcrResultMorePopup(Activity activity, final ActionListener listener, int minWidth, int minHeight) {
        super(activity);
        // With a null root, the layout's own root layout parameters are ignored, so size comes
        // from the setters below.
        menuView = LayoutInflater.from(activity).inflate(R.layout.popup_ocr_result_more, null);
        menuView.setMinimumWidth(minWidth);
        menuView.setMinimumHeight(minHeight);
        View.OnClickListener itemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        menuView.findViewById(R.id.layout_re_recognize).setOnClickListener(itemListener);
        menuView.findViewById(R.id.layout_delete).setOnClickListener(itemListener);
        setContentView(menuView);
        // The window is sized exactly to the same minimum values given to the content view.
        setWidth(minWidth);
        setHeight(minHeight);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Exposes the inflated content, for example so the caller can read its items or their ids.
     */
    public View getMenuView() {
        return menuView;
    }
}
