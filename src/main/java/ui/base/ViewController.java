package ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of screen built from its own layout: the view is inflated on the first attachTo, handed
 * to onViewCreated, and can be moved between containers or taken out again.
 */
public abstract class ViewController<T> {
    private final Context context;
    private View rootView;

    public ViewController(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    protected abstract int getLayoutId();

    protected abstract void onViewCreated(View root);

    /**
     * Adds the view at the end of parent, first taking it out of any container it was in.
     */
    public void attachTo(ViewGroup parent) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            onViewCreated(rootView);
        }
        detach();
        parent.addView(rootView);
    }

    public void detach() {
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * No effect before the first attachTo.
     */
    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }
}
