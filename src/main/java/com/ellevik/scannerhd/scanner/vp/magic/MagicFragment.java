/*
 * View side of the eraser editor. The user paints strokes on a MagicView, and confirm sends the
 * latest image path and mask to the presenter. The presenter answers with progress, a result path
 * to add, or failure. initContent inflates the layout, binds views and listeners in initViews, and
 * only then starts the presenter, so attachPresenter must have run first. showResult keeps the
 * controls in sync after every stroke, undo, redo, clear or new result. The seek bar sets the
 * brush width and sizes a preview bubble, which fades out after each drag.
 */
package com.ellevik.scannerhd.scanner.vp.magic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellevik.scannerhd.core.base.BaseFragment;
import com.ellevik.scannerhd.core.view.load.AdvanceFilterLoadingView;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.view.MagicView;
import com.ellevik.scannerhd.scanner.view.RubberSeekBar;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import account.AppConfigPrefs;

import app.file.ClickUtils;

import logging.Logger;

import magic.MagicEditView;
import magic.MagicPresenterContract;

import mvp.Presenter;

import ui.dialog.CommonDialog;

public class MagicFragment extends BaseFragment<MagicPresenterContract> implements MagicEditView {
	private static final String TAG = MagicFragment.class.getSimpleName();

	/**
	 * Set only through attachPresenter. It must be non-null before initContent, since
	 * startPresenter, back handling and the click handlers call it directly.
	 */
	private MagicPresenterContract presenter;

	private View bottomLayout;
	private View cancelAndConfirmLayout;
	private View bottomLeftText;
	private View bottomRightText;
	private View cancelText;
	private View confirmText;
	private TextView bottomText;
	private View bubbleView;

	private MagicView magicView;
	private View undoView;
	private View redoView;
	private View compareLayout;
	private RubberSeekBar seekBar;
	private View vipBarLayout;
	private View vipCloseView;
	private View closeDivider;

	/**
	 * Created on the first drag end and reused for every later fade.
	 */
	private ObjectAnimator alphaAnimator;
	/**
	 * Created lazily by showProgress and attached to the window. Result and error paths only hide
	 * it, so later calls reuse the same view.
	 */
	private AdvanceFilterLoadingView loadingView;
	/**
	 * Built on the first back press that needs a save, then shown again on later ones.
	 */
	private CommonDialog exitDialog;

	public static MagicFragment newInstance() {
		return new MagicFragment();
	}

	/**
	 * Resizes the brush preview bubble to the given diameter.
	 */
	private void updateBubbleSize(int value) {
		if (bubbleView != null) {
			ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
			Logger.debug(TAG, "changeBubbleSize before: " + layoutParams.width + " after:" + value);

			layoutParams.height = value;
			layoutParams.width = value;
			bubbleView.setLayoutParams(layoutParams);
		}
	}

	private void finishHostActivity() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	private void startPresenter() {
		presenter.start();
	}

	@Override
	public void setOriginalPath(String filterPath) {
		if (magicView != null) {
			magicView.setCompareBitmapPath(filterPath);
		}
	}

	@Override
	public void setMaxCount(int thumbPosition) {
		// thumbPosition only places the thumb. The paint width and bubble size are then read back from
		// the bar so all three match.
		seekBar.setDefaultThumbPosition(thumbPosition);
		int paintSize = seekBar.getCurrentValue();
		magicView.setPaintWidth(paintSize);
		updateBubbleSize(paintSize);
	}

	@Override
	protected Presenter getPresenter() {
		return presenter;
	}

	@Override
	public void showMagicPath(String magicPath) {
		if (magicView != null) {
			magicView.addPicture(magicPath);
		}
	}

	@Override
	public boolean isMagicMode() {
		return magicView.canUndoPic();
	}

	private void initViews() {
		setLeftIcon(0);

		vipBarLayout = findChildView(R.id.ll_vip_bar);
		// The VIP bar is moved down by this dimension resource. The host activity uses a
		// translucent status bar, so content otherwise starts at the very top of the window.
		int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.dimen_29_dip);
		vipBarLayout.setY(statusBarHeight);

		vipCloseView = findChildView(R.id.iv_vip_close);
		seekBar = (RubberSeekBar) findChildView(R.id.seek_bar);
		bottomText = (TextView) findChildView(R.id.tv_bottom_text);
		bottomText.setText(R.string.str_eraser);

		bubbleView = findChildView(R.id.view_bubble);
		magicView = (MagicView) findChildView(R.id.magic_view);
		compareLayout = findChildView(R.id.ll_compare);
		undoView = findChildView(R.id.iv_undo);
		redoView = findChildView(R.id.iv_redo);

		bottomLayout = findChildView(R.id.bottom_layout);
		cancelAndConfirmLayout = findChildView(R.id.ll_cancel_and_confirm);
		bottomLeftText = findChildView(R.id.tv_bottom_left);
		bottomRightText = findChildView(R.id.tv_bottom_right);
		cancelText = findChildView(R.id.tv_cancel);
		confirmText = findChildView(R.id.tv_confirm);

		//hide close divider
		closeDivider = findChildView(R.id.close_divider);
		closeDivider.setVisibility(View.GONE);

		vipBarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that ClickUtils reports as within 200 of a previous click are dropped. The
				// same guard protects the other buttons here.
				if (ClickUtils.isClickWithin(200)) {
					return;
				}
				VipManager.openBuyVelreRix(getContext(), 34, "eraser", "eraser", true);
			}
		});

		//hide VIP bar
		vipCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vipBarLayout != null) {
					vipBarLayout.setVisibility(View.GONE);
				}
			}
		});

		//close eraser mode
		bottomLeftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtils.isClickWithin(200)) {
					return;
				}
				// Closing goes through onBackPressed, so the unsaved-changes dialog also applies
				// to this button.
				onBackPressed();
			}
		});

		//save result
		confirmText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtils.isClickWithin(200)) {
					return;
				}
				// Both values are read from the view at the moment of the tap: the newest image
				// path and the current mask bitmap.
				presenter.onMagicResult(magicView.getLatestMagicBmpPath(), magicView.getMaskBmp());
			}
		});

		//start using eraser mode
		bottomRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtils.isClickWithin(200)) {
					return;
				}
				presenter.onEraseClicked();
			}
		});

		//clear all paints on the screen
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtils.isClickWithin(200)) {
					return;
				}
				if (magicView != null) {
					// After clearing, showResult runs so the cancel and confirm bar hides once no
					// strokes remain.
					magicView.clearAll();
					showResult();
				}
			}
		});

		//compare eraser result with the original image
		compareLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The original is shown only while a finger is down. CANCEL is handled like UP, so
				// a gesture taken over by a parent does not leave the original visible. Returning
				// true consumes DOWN, which is what lets the later events of the gesture arrive
				// here.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					magicView.setShowOriginal(true);
				} else if (event.getActionMasked() == MotionEvent.ACTION_UP
						|| event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
					magicView.setShowOriginal(false);
				}
				return true;
			}
		});

		//repeal the previous action on the screen
		undoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtils.isClickWithin(200)) {
					return;
				}
				magicView.undo();
				showResult();
			}
		});

		//redo the previous action on the screen
		redoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtils.isClickWithin(200)) {
					return;
				}
				magicView.redo();
				showResult();
			}
		});

		seekBar.setOnValueChangeListener(new RubberSeekBar.OnValueChangeListener() {
			@Override
			public void onValueChanged(int realPosition, int nodePosition, boolean isUserTouch) {
				// Only user drags are written to preferences, so values set from code never
				// overwrite the stored thumb position.
				if (isUserTouch) {
					AppConfigPrefs.setRubberThumbPosition(nodePosition);
				}
				if (magicView != null) {
					magicView.setPaintWidth(realPosition);
				}
				updateBubbleSize(realPosition);
			}

			@Override
			public void onDragStart() {
				// cancel() also fires onAnimationEnd, which hides the bubble and resets its alpha
				// to 1. Making it visible has to come after the cancel, or the drag would start
				// with no bubble.
				if (alphaAnimator != null && alphaAnimator.isStarted()) {
					alphaAnimator.cancel();
				}
				if (bubbleView != null) {
					bubbleView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onDragEnd() {
				if (bubbleView == null) {
					return;
				}
				if (alphaAnimator == null) {
					// The fade runs from full opacity to 0 over 1000 ms, starting when the user
					// lets go of the bar.
					alphaAnimator = ObjectAnimator.ofFloat(bubbleView, "alpha", 1f, 0);
					alphaAnimator.setDuration(1000);
					alphaAnimator.start();
					alphaAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationCancel(Animator animation) {
							super.onAnimationCancel(animation);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// The bubble is hidden and its alpha restored to 1, so the next drag
							// shows it fully opaque.
							if (bubbleView != null) {
								bubbleView.setVisibility(View.GONE);
								bubbleView.setAlpha(1f);
							}
						}
					});
				} else {
					// Restarts the fade from alpha 1. Any earlier run was already cancelled when
					// this drag began.
					alphaAnimator.cancel();
					alphaAnimator.start();
				}
			}
		});

		magicView.setMagicListener(new MagicView.MagicListener() {
			@Override
			public void onStrokeFinished() {
				// Each finished stroke refreshes the undo, redo and bottom bars.
				showResult();
			}
		});
	}

	@Override
	public void setContentPath(String path) {
		if (magicView != null) {
			magicView.setBitmapContent(path);
		}
	}

	@Override
	public String getCurrentPath() {
		// Returns null before the views are bound.
		if (magicView != null) {
			return magicView.getLatestMagicBmpPath();
		}
		return null;
	}

	@Override
	public void onEraseSuccess() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void showResult() {
		// Only one bottom bar is visible at a time. While strokes exist, cancel and confirm
		// replace the normal bottom layout; with none, the normal layout returns.
		if (magicView == null) {
			return;
		}

		if (undoView != null) {
			undoView.setEnabled(magicView.canUndo());
		}
		if (redoView != null) {
			redoView.setEnabled(magicView.canRedo());
		}
		if (cancelAndConfirmLayout != null && bottomLayout != null) {
			cancelAndConfirmLayout.setVisibility(magicView.hasStrokes() ? View.VISIBLE : View.GONE);
			bottomLayout.setVisibility(magicView.hasStrokes() ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void setVipEnabled(boolean vipEnabled) {
		if (vipBarLayout != null) {
			vipBarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showResultPath(String resultPath) {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		showToast2(getString(R.string.str_eraser_success));
		// The result is added as a new picture in the view's history. That history is what undo,
		// isMagicMode and hasPendingChanges read.
		magicView.addPicture(resultPath);
		showResult();
	}

	@Override
	public Context getContext() {
		// Returns the host activity, or null once the fragment is detached. The VIP click handler
		// passes this value on.
		return getActivity();
	}

	@Override
	public void onEraseFailed() {
		showMessage(getString(R.string.load_fail), 1000);
	}

	@Override
	public void initContent(View rootView, Bundle savedInstanceState) {
		titleOverlay = true;
		titleVisible = false;
		// The order matters. The layout must exist before initViews looks up its children, and the
		// presenter starts only after views and listeners are bound, so its callbacks find them.
		addContentLayout(R.layout.fragment_magic);

		initViews();
		startPresenter();
	}

	@Override
	public void attachPresenter(MagicPresenterContract presenter) {
		this.presenter = presenter;
	}

	@Override
	public void showProgress() {
		Activity activity = getActivity();
		// The loader is built once and added to the decor view, so it covers the whole window,
		// title included. Its cancel action forwards to presenter.cancelRequest.
		if (loadingView == null && activity != null) {
			loadingView = new AdvanceFilterLoadingView(activity);
			loadingView.setOnCancel(new Runnable() {
				@Override
				public void run() {
					presenter.cancelRequest();
				}
			});

			ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
			contentView.addView(loadingView);
		}

		if (loadingView != null) {
			loadingView.showLoading(getString(R.string.str_erasing), false);
		}
	}

	@Override
	public void onRequestError() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	private void discardAndExit(View view) {
		finishHostActivity();
	}

	@Override
	public boolean onBackPressed() {
		// The presenter decides whether leaving would lose work. If not, the activity closes at
		// once without a dialog.
		if (presenter.needsSave()) {
			Logger.debug("showNotSaveDataDialog");
			if (exitDialog == null) {
				exitDialog = new CommonDialog(getActivity()).build()
						.setTitle(getString(R.string.str_edit_click_back_alert_tip))
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setPositiveButtonWhite(getString(R.string.edit_again), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						})
						.setNegativeButton(getString(R.string.drop), this::discardAndExit);
			}
			exitDialog.show();
		} else {
			finishHostActivity();
		}
		// Back is reported as handled in both branches, because this method either shows the
		// dialog or finishes the activity itself.
		return true;
	}

	@Override
	public boolean hasPendingChanges() {
		// Delegates to the view's picture history, which grows each time showResultPath adds a
		// result.
		return magicView.hasMultiplePicHistory();
	}

}
