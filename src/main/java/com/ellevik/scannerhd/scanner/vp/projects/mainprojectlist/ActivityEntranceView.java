/*
 * Lazily inflates a promotional entrance from a ViewStub inside the supplied root view, and
 * forwards taps on its body and its close icon to an ActivityEntranceListener. showEntrance is the
 * entry point: a show request inflates the stub once, then sets the container, red badge and icon.
 * A hide request only sets the container to GONE, so nothing is inflated until the first show.
 */
package com.ellevik.scannerhd.scanner.vp.projects.mainprojectlist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

public class ActivityEntranceView {

    private View parentView;
    private Activity activity;
    /**
     * May be null; both click handlers check it before forwarding.
     */
    private ActivityEntranceListener listener;

    /**
     * Also serves as the "already inflated" flag. ViewStub.inflate may run only once and removes
     * the stub from the hierarchy, so a second lookup would find nothing.
     */
    private ViewStub entranceStub;
    private RelativeLayout entranceLayout;
    private ImageView iconView, closeView;
    private TextView redBadge;

    public ActivityEntranceView(View rootView, Activity activity, ActivityEntranceListener listener) {
        parentView = rootView;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * When the stub id is not found, every field stays null and the next show request tries the
     * lookup again.
     */
    private void inflateEntrance() {
        if (entranceStub != null) return;
        entranceStub = parentView.findViewById(R.id.id_view_stub_activity_entrance);
        if (entranceStub != null) {
            View entranceView = entranceStub.inflate();
            entranceLayout = entranceView.findViewById(R.id.id_rl_activity_entrance);
            iconView = entranceView.findViewById(R.id.id_iv_activity_icon);
            redBadge = entranceView.findViewById(R.id.tv_activity_red_badge);
            closeView = entranceView.findViewById(R.id.id_iv_activity_close);
            entranceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEntranceClick();
                    }
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCloseClick();
                    }
                }
            });
        }
    }

    public interface ActivityEntranceListener {
        void onEntranceClick();

        void onCloseClick();
    }

    /**
     * Null-tolerant so that show and hide requests do nothing harmful when the stub was never
     * found or never inflated.
     */
    private void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Hiding keeps the inflated views, so a later show only toggles visibility. A null bitmap
     * leaves whatever icon is already displayed.
     */
    public void showEntrance(boolean isShow, boolean isHasNew, Bitmap iconBmp) {
        Logger.debug("====showActivityEntrance isShow=" + isShow + ",isHasNew=" + isHasNew);
        if (isShow) {
            inflateEntrance();
            setViewVisibility(entranceLayout, View.VISIBLE);
            setViewVisibility(redBadge, isHasNew ? View.VISIBLE : View.GONE);
            // 设置活动广播icon
            if (iconBmp != null) {
                iconView.setImageBitmap(iconBmp);
            }
        } else {
            setViewVisibility(entranceLayout, View.GONE);
        }
    }
}
