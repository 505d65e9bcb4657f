/*
 * Wraps a large home tool tile: an icon, a name and a "new" badge from an inflated layout. Every
 * constructor runs initView, which keeps the three views and, when XML attributes are given, fills
 * icon and name from itemDrawable and itemName. Code can change them later with setItemData and
 * toggle the badge with setIsNew.
 */
package com.ellevik.scannerhd.scanner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.ellevik.scannerhd.scanner.R;

public class HomepageToolItemBig extends FrameLayout {
    private AppCompatImageView icon;
    private TextView nameText;
    private View newBadge;
    public HomepageToolItemBig(@NonNull Context context) {
        super(context);
        initView(null);
    }

    private void initView(AttributeSet attrs) {
        // Inflated unattached and then added by hand, so the tile keeps the layout params
        // generated for this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_homepage_tool_line_1st, this, false);
        icon = view.findViewById(R.id.img_tool_icon);
        nameText = view.findViewById(R.id.tv_tool_name);
        newBadge = view.findViewById(R.id.img_is_new);
        addView(view);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HomepageToolItemBig);
            Drawable drawable = a.getDrawable(R.styleable.HomepageToolItemBig_itemDrawable);
            String name = a.getString(R.styleable.HomepageToolItemBig_itemName);
            // An unset attribute comes back as null, leaving the icon or the name empty.
            setItemData(drawable, name);
            // Recycled only after both values have been read from it.
            a.recycle();
        }
    }


    public void setItemData(Drawable drawable, String name) {
        icon.setImageDrawable(drawable);
        nameText.setText(name);
    }

    public HomepageToolItemBig(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public HomepageToolItemBig(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public void setIsNew(boolean isNew) {
        newBadge.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }
}
