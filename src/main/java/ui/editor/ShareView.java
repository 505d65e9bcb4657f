/*
 * Bottom share bar with one clickable container, an icon and a label; a click on the container
 * goes to ShareListener.onShareClick. setShareEnabled switches clickability together with a normal
 * or faded icon and text colour.
 */
package ui.editor;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ellevik.scannerhd.scanner.R;

import ui.base.ViewController;

public class ShareView extends ViewController implements View.OnClickListener {
    private View shareButton;
    private ImageView shareIcon;
    private TextView shareText;

    private ShareListener listener;


    public interface ShareListener {
        void onShareClick();
    }

    public ShareView(Context context, ShareListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onViewCreated(View root) {
        shareButton = root.findViewById(R.id.ll_share);
        shareButton.setOnClickListener(this);
        shareIcon = root.findViewById(R.id.iv_share);
        shareText = root.findViewById(R.id.tv_share);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_edit_bottom_share_view;
    }

    /**
     * Uses the views found in onViewCreated, so it must be called after that.
     */
    public void setShareEnabled(boolean enabled) {
        // Disabling only clears clickability; the click listener stays attached.
        shareButton.setClickable(enabled);
        shareIcon.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),
                enabled ? R.drawable.icon_share_dark : R.drawable.icon_share_dark_disable,
                null
        ));
        shareText.setTextColor(enabled
                ? getContext().getResources().getColor(R.color.color_0A0B0D)
                : getContext().getResources().getColor(R.color.color_0A0B0D_40)
        );
    }

    @Override
    public void onClick(View v) {
        // Only the ll_share container has this listener, so other ids never reach here.
        if (v.getId() == R.id.ll_share) {
            if (listener != null) {
                listener.onShareClick();
            }
        }
    }
}
