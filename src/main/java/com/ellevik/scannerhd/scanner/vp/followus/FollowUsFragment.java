/*
 * Shows the follow-us page with three rows that open Facebook, Twitter or the website through the
 * attached presenter. initContent runs initViews to add the layout and find the rows, then
 * bindClickListeners, then startPresenter. Every presenter call is guarded by a null check, so
 * with no presenter attached the page still shows and the rows do nothing. The left title-bar
 * button finishes the host activity.
 */
package com.ellevik.scannerhd.scanner.vp.followus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.scanner.R;

import mvp.Presenter;
import ui.social.SocialLinksPresenterContract;
import ui.social.SocialLinksView;

public class FollowUsFragment extends BaseFragment<SocialLinksView> implements SocialLinksPresenterContract {
    private RelativeLayout facebookLayout;
    private RelativeLayout twitterLayout;
    private RelativeLayout websiteLayout;
    /**
     * Typed SocialLinksView, yet getPresenter returns it as a Presenter. Only attachPresenter sets
     * it.
     */
    private SocialLinksView presenter;

    private void startPresenter() {
        // Skips starting when nothing has been attached.
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * Must run after initViews, because the three row fields stay null until then.
     */
    private void bindClickListeners() {
        facebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a presenter attached after binding is still
                // used.
                if (presenter != null) {
                    presenter.jumpToFacebook(getHostActivity());
                }
            }
        });
        twitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.jumpToTwitter(getHostActivity());
                }
            }
        });
        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.jumpToWebsite(getHostActivity());
                }
            }
        });
    }

    private void initViews(View parent) {
        setMidText(R.string.follow_us);
        // The content layout is added before the rows are looked up under parent, so findViewById
        // can reach them.
        addContentLayout(R.layout.page_follow_us);
        facebookLayout = parent.findViewById(R.id.layout_facebook);
        twitterLayout = parent.findViewById(R.id.layout_twitter);
        websiteLayout = parent.findViewById(R.id.layout_website);
    }

    public static FollowUsFragment newInstance() {
        return new FollowUsFragment();
    }

    @Override
    protected Presenter getPresenter() {
        return presenter;
    }

    @Override
    public void attachPresenter(SocialLinksView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void initContent(View parent, Bundle savedInstanceState) {
        initViews(parent);
        bindClickListeners();
        startPresenter();
    }

    /**
     * Follows Fragment.getActivity, which returns null while the fragment is not attached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    protected void onLeftClick() {
        // The left button closes the whole host activity, not just the fragment.
        getActivity().finish();
    }
}
