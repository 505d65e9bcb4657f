/*
 * A FrameLayout that inflates view_page_native_ad into itself and keeps references to the views it
 * contains. Each constructor chains to the three-argument one, which inflates and looks up those
 * views before any setter can run, so setProgressBarVisible can rely on progressBar having been
 * assigned. Of the views it holds, only the progress bar can be changed from outside the class.
 */
package com.ellevik.scannerhd.scanner.vp.pagehandler.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gcssloop.widget.RCRelativeLayout;
import com.ellevik.scannerhd.scanner.R;

public class PageNativeAdView extends FrameLayout {

    private Context context;
    private LinearLayout headlineLayout;
    private ImageView appIcon;
    private TextView adHeadline;
    private TextView adBody;
    private ImageView displayImage;
    private RCRelativeLayout rcLayout;
    private ProgressBar progressBar;

    public PageNativeAdView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this means each findViewById below searches the ad layout's views; a cast
        // throws ClassCastException if an id maps to a view of a different type.
        View view = inflater.inflate(R.layout.view_page_native_ad, this, true);
        rcLayout = (RCRelativeLayout) view.findViewById(R.id.rc_layout);
        headlineLayout = (LinearLayout) view.findViewById(R.id.layout_headline);
        appIcon = (ImageView) view.findViewById(R.id.ad_app_icon);
        adHeadline = (TextView) view.findViewById(R.id.ad_headline);
        adBody = (TextView) view.findViewById(R.id.ad_body);
        displayImage = (ImageView) view.findViewById(R.id.iv_diaplay_ad);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
    }

    public PageNativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    /**
     * Expects View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setProgressBarVisible(int visibility) {
        // Changes only the progress bar; the rest of the inflated ad layout keeps whatever
        // visibility it already has.
        progressBar.setVisibility(visibility);
    }

}
