/*
 * Title bar for multi-select mode, with a cancel button, a select-all toggle and a count label,
 * inflated from its layout by ViewController. Clicks go to a MultiSelectListener, and the toggle
 * chooses onSelectAll or onUnselectAll from the allSelected flag. A click never changes that flag;
 * only setSelectAllState does. The owner must therefore call it after handling a selection change,
 * or the label and the next callback fall out of step.
 */
package ui.editor;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import app.file.ClickUtils;

import ui.base.ViewController;

public class MultiSelectTitleView extends ViewController implements View.OnClickListener {
    private TextView cancelView;
    private TextView selectAllView;
    private TextView selectCountView;

    /**
     * Decides both the toggle label and which callback a toggle click fires.
     */
    private boolean allSelected = false;

    private MultiSelectListener listener;

    public interface MultiSelectListener {
        void onCancel();

        void onSelectAll();

        void onUnselectAll();
    }

    public MultiSelectTitleView(Context context, MultiSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onViewCreated(View root) {
        cancelView = root.findViewById(R.id.tv_cancel);
        selectAllView = root.findViewById(R.id.tv_select_all);
        selectCountView = root.findViewById(R.id.tv_select_count);

        cancelView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_detail_multi_select_title;
    }

    public void setSelectAllState(boolean isAllSelected) {
        this.allSelected = isAllSelected;
        // The flag is stored even before the view exists, but the label is only changed when
        // selectAllView is present.
        if (isAllSelected && selectAllView != null) {
            selectAllView.setText(getContext().getString(R.string.document_muliple_unselect));
        } else if (!isAllSelected && selectAllView != null) {
            selectAllView.setText(getContext().getString(R.string.document_muliple_select));
        }
    }

    /**
     * Has no null guard, so it must be called only after onViewCreated has found the count view.
     */
    public void setSelectedCount(int count) {
        selectCountView.setText(getContext().getString(R.string.document_muliple_select_count, String.valueOf(count)));
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated clicks as ClickUtils.isClickWithin(300) judges them.
        if (ClickUtils.isClickWithin(300)) return;

        int id = v.getId();
        // With no listener, clicks are ignored after the debounce check.
        if (listener == null) {
            return;
        }
        if (id == R.id.tv_cancel) {
            listener.onCancel();
        } else if (id == R.id.tv_select_all) {
            if (allSelected) {
                listener.onUnselectAll();
            } else {
                listener.onSelectAll();
            }
        }
    }
}
