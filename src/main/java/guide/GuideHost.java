package guide;

import share.CloudShareView;

/**
 * A document list that hosts the list guide and the share-link dialog; BaseListFragment hands itself
 * on as one through getShareContainer.
 */
public interface GuideHost extends CloudShareView {
}
