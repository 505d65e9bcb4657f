/*
 * Wraps a small home tool tile with an icon, a name, a "new" badge and a notify badge, all found
 * in one inflated layout. Every constructor runs initView, which keeps the views and, when XML
 * attributes are given, fills icon and name. setIsNew and setNotify switch badge visibility, and
 * setNotify and setProgress also store their flag in a field.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ellevik.scannerhd.scanner.R;

public class HomepageToolItemSmall extends FrameLayout {
    private ImageView icon;
    private TextView nameText;
    private View notifyBadge;
    private View newBadge;
    /**
     * Last value passed to setNotify, kept alongside the badge's visibility.
     */
    private boolean notifyEnabled;
    private boolean progressing;

    public HomepageToolItemSmall(@NonNull Context context) {
        super(context);
        initView(null);
    }

    private void initView(AttributeSet attrs) {
        // Inflated unattached and then added by hand, so the row keeps the layout params generated
        // for this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_homepage_tool_line_2nd, this, false);
        icon = view.findViewById(R.id.img_tool_icon);
        nameText = view.findViewById(R.id.tv_tool_name);
        notifyBadge = view.findViewById(R.id.tv_notify);
        newBadge = view.findViewById(R.id.img_is_new);
        addView(view);
        if (attrs != null) {
            // Reads the HomepageToolItemBig attribute set, so XML for this tile uses the same
            // itemDrawable and itemName attributes as the large tile.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HomepageToolItemBig);
            Drawable drawable = a.getDrawable(R.styleable.HomepageToolItemBig_itemDrawable);
            String name = a.getString(R.styleable.HomepageToolItemBig_itemName);
            setItemData(drawable, name);
            // Recycled only after both values have been read from it.
            a.recycle();
        }
    }


    public void setItemData(Drawable drawable, String name) {
        icon.setImageDrawable(drawable);
        nameText.setText(name);
    }

    public HomepageToolItemSmall(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public HomepageToolItemSmall(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public void setIsNew(boolean isNew) {
        newBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    public void setNotify(boolean isNotify) {
        notifyEnabled = isNotify;
        // GONE rather than INVISIBLE, so a hidden badge takes no space.
        notifyBadge.setVisibility(isNotify ? View.VISIBLE : View.GONE);
    }

    public void setProgress(boolean isProgressing) {
        progressing = isProgressing;
    }
}
