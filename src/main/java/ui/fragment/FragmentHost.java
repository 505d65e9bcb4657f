/*
 * Implemented by containers that can attach a BaseFragment passed to them.
 */
package ui.fragment;

import com.ellevik.scannerhd.core.base.BaseFragment;

public interface FragmentHost {
	//挂在fragment
	void attachFragment(BaseFragment fragment);
}
