/*
 * Drives the re-recognition language screen: start builds the language list off the main thread
 * and shows it, a selection updates the on-screen choice, and the recognize click reruns OCR on
 * the page held in OcrLanguageHelper's static fields. A selection here is not saved to
 * preferences; it goes straight to the OCR run. Success reaches other screens through an
 * OcrSuccessEvent on EventBus and reaches the view only while it is attached.
 */
package app.ocr;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import config.flags.AppFlags;
import org.greenrobot.eventbus.EventBus;
import app.export.ProjectRepository;
import model.item.ItemBase;
import model.item.ItemDetail;
import logging.Logger;
import model.OcrSuccessEvent;
import mvp.BasePresenter;
import app.ocr2.BaseOcrPresenter;
import bolts.Task;
import bolts.Continuation;
import analytics.storage.Analytics;

import java.util.List;
import java.util.concurrent.Callable;

public class OcrLanguageManagePresenter extends BasePresenter<OcrLanguageView> implements OcrLanguagePresenter {
	OcrLanguageHelper languageHelper;
	/**
	 * Created on the first OCR run and reused after that, so its OCR type is the static value read
	 * at creation.
	 */
	private BaseOcrPresenter ocrTask;
	public OcrLanguageManagePresenter(OcrLanguageView view) {
		super(view);
		languageHelper = new OcrLanguageHelper();
	}
	private void prepareAndRunOcr(){
		// In single mode, OCR starts at once and existing results are kept. Otherwise results
		// for the static project doc are deleted on the IO thread, then OCR starts on the main
		// thread.
		if (OcrLanguageHelper.isSingleMode()){
			startOcrTask();
			return;
		}
		// continueWith runs even when the deletion fails, so OCR still starts on the UI thread
		// afterwards.
		Task.call(() -> {
			//重新识别前删除已有的识别结果
			ProjectRepository.getInstance().deleteOcrResult(view.getHostActivity(), OcrLanguageHelper.getProjectDoc());
			return null;
		}, Task.BACKGROUND_EXECUTOR).continueWith((Continuation<Object, Object>) task -> {
			startOcrTask();
			return null;

		}, Task.UI_THREAD_EXECUTOR);
	}

	private BaseOcrPresenter getOcrTask() {
		if (ocrTask == null) {
			// Each callback checks isViewAttached because OCR can finish after the view has gone;
			// stopRecognizer shows the loading state.
			ocrTask = new BaseOcrPresenter(view.getHostActivity(),OcrLanguageHelper.getOcrType(),
					17, true) {
				@Override
				public void stopRecognizer() {
					if (OcrLanguageManagePresenter.this.isViewAttached()) {
						OcrLanguageManagePresenter.this.view.showLoading();
					}
				}

				@Override
				public void showResult(String result) {
					Logger.info("ocrSuccessCommonTask");
					// The event is posted even when the view is detached, so other subscribers
					// still learn of the success.
					EventBus.getDefault().post(new OcrSuccessEvent());
					if (OcrLanguageManagePresenter.this.isViewAttached()) {
						OcrLanguageManagePresenter.this.view.onOcrFinished();
					}
				}

				@Override
				public void showPageStatus(String result, int status) {
					if (OcrLanguageManagePresenter.this.isViewAttached()) {
						OcrLanguageManagePresenter.this.view.showMessage(result, status);
					}
				}

				@Override
				public void doRecognize(String result) {
					if (OcrLanguageManagePresenter.this.isViewAttached()) {
						OcrLanguageManagePresenter.this.view.showErrorMessage(result);
					}
				}
			};
		}
		return ocrTask;
	}

	@Override
	public void onLanguageSelected(ItemDetail itemBase) {
		Analytics.trackEvent("ocr_sel_lan");
		// Enabled items are the VIP languages from OcrLanguageHelper; for users without VIP they
		// open the purchase flow and the selection stays as it was, while disabled built-in items
		// such as Auto are selectable by everyone.
		if (itemBase.isEnabled() && !languageHelper.isUserVip()) {//是会员语言，但是用户不是会员
			VipManager.openBuyVelreRix(view.getHostActivity(), 17,
					"language", "ocrlan", true);
		} else {
			languageHelper.setSelectedLanguage(itemBase.getSubtitle());
			view.onLanguageChanged(itemBase.getSubtitle());
		}

	}


	@Override
	public void onRecognizeClicked() {
		// The flag is cleared before the dialog appears, so the tip shows once; the dialog cannot
		// be cancelled, and OCR runs only from its button.
		if (AppFlags.isFirstLanguageRerecognise()) {
			AppFlags.setFirstLanguageRerecognise(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getHostActivity());
			builder.setTitle(R.string.hint);
			builder.setMessage(R.string.ocr_language_change_tips_content);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					prepareAndRunOcr();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			builder.create().show();
		} else {
			prepareAndRunOcr();
		}
	}

	/**
	 * 开始识别
	 */
	protected void startOcrTask() {
		BaseOcrPresenter ocrPresenter = getOcrTask();
		// Uses the on-screen selection rather than the saved preference, and the page set
		// statically before start.
		ocrPresenter.saveResult(true,OcrLanguageHelper.getCurrentPage(),languageHelper.getSelectedLanguage());
	}

	@Override
	public void start() {
		// The list reads string resources with the application context off the UI thread; the view
		// is filled on the UI thread once the list is ready.
		Task.call(new Callable<List<ItemBase>>() {
			@Override
			public List<ItemBase> call() {
				return languageHelper.buildLanguageList(BaseApplication.getInstance());
			}
		}, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<List<ItemBase>, Object>() {
			@Override
			public Object then(Task<List<ItemBase>> task) {
				String selectedLan = languageHelper.getSelectedLanguage();
				view.showLanguages(selectedLan, task.getResult());
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
		// Called at once, before the language list has finished loading.
		view.showRecognizeButton();
	}
}
