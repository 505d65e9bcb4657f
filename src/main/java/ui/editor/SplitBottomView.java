/*
 * Bottom bar for the split screen with a share button and a save view; share clicks go to
 * SplitListener.onShareClick. setActionsEnabled turns both on or off together.
 */
package ui.editor;

import android.content.Context;
import android.view.View;

import com.ellevik.scannerhd.scanner.R;

import ui.base.ViewController;

public class SplitBottomView extends ViewController implements View.OnClickListener {
    private View shareButton;
    private View saveView;
    private SplitListener listener;

    public interface SplitListener {
        void onShareClick();
    }

    public SplitBottomView(Context context, SplitListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onViewCreated(View root) {
        shareButton = root.findViewById(R.id.ll_share);
        shareButton.setOnClickListener(this);
        // saveView gets no click listener here; this class only enables or disables it.
        saveView = root.findViewById(R.id.tv_save);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_split_bottom;
    }

    /**
     * Must run after onViewCreated; share loses clickability while save is disabled with
     * setEnabled.
     */
    public void setActionsEnabled(boolean enabled) {
        shareButton.setClickable(enabled);
        saveView.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_share) {
            if (listener != null) {
                listener.onShareClick();
            }
        }
    }
}
