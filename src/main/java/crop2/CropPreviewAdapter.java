/*
 * Shows a list of Page objects as CropPreviewFragment instances, each built with its own
 * CropPreviewPresenter. addPages fills the list, getItem builds a fragment for a position, and
 * setPrimaryItem pushes the detection switch to whichever fragment becomes current.
 */
package crop2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.capture.CaptureCallback;

import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.vp.mulcrop.preview.CropPreviewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one CropPreviewFragment per page and keeps the last fragment passed to setPrimaryItem as the current
 * one.
 */
public class CropPreviewAdapter extends FragmentStatePagerAdapter {
    /**
     * Handed to each new presenter as its second constructor argument.
     */
    private int detectMode = 0;
    private CaptureCallback callback;
    private CropPreviewFragment currentFragment;
    private boolean detectEnabled;

    public CropPreviewAdapter(FragmentManager fm, int detectMode) {
        super(fm);
        this.detectMode = detectMode;
    }

    /**
     * Copied into fragments when getItem creates them, so fragments created earlier keep the
     * callback they already got.
     */
    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes effect at the next setPrimaryItem; the current fragment is not updated here.
     */
    public void setDetectEnabled(boolean detectEnabled) {
        this.detectEnabled = detectEnabled;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof CropPreviewFragment) {
            currentFragment = (CropPreviewFragment) object;
            currentFragment.setDetectEnabled(detectEnabled);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        CropPreviewFragment cropPreviewFragment = CropPreviewFragment.newInstance(pages.get(position));
        cropPreviewFragment.setCaptureCallback(callback);
        cropPreviewFragment.setPosition(position);
        // The presenter is not stored here; it is built with the fragment as its view and the page
        // at this position.
        new CropPreviewPresenter(cropPreviewFragment, detectMode, pages.get(position));
        return cropPreviewFragment;
    }

    private ArrayList<Page> pages = new ArrayList<>();

    /**
     * Appends without removing duplicates and without notifying the pager. getCount reports the
     * new size at once.
     */
    public void addPages(List<Page> pages) {
        this.pages.addAll(pages);
    }

    public CropPreviewFragment getCurrentFragment() {
        return currentFragment;
    }

}
