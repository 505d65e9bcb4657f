/*
 * Settings version of the language screen: it shows the same list as the OCR screen, but a
 * selection is saved to preferences at once, and the recognize button does nothing.
 */
package app.ocr;

import com.ellevik.scannerhd.core.base.BaseApplication;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import model.item.ItemBase;
import model.item.ItemDetail;
import mvp.BasePresenter;
import bolts.Task;
import bolts.Continuation;
import analytics.storage.Analytics;

import java.util.List;
import java.util.concurrent.Callable;

public class SettingLanguagePresenter extends BasePresenter<OcrLanguageView> implements OcrLanguagePresenter {
	OcrLanguageHelper languageHelper;

	public SettingLanguagePresenter(OcrLanguageView view) {
		super(view);
		languageHelper = new OcrLanguageHelper();
	}

	@Override
	public void start() {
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
	}

	@Override
	public void onLanguageSelected(ItemDetail itemBase) {
		Analytics.trackEvent("set_sel_lan");
		// Without VIP, an enabled item opens the purchase flow with the settings source tag;
		// otherwise the code is saved first, then the selection and the view are updated, so later
		// screens read it through getLanguageOrAuto.
		if (itemBase.isEnabled() && !languageHelper.isUserVip()) {//是会员语言，但是用户不是会员
			VipManager.openBuyVelreRix(view.getHostActivity(), 17,
					"language", "set", true);
		} else {
			OcrLanguageHelper.saveLanguage(itemBase.getSubtitle());
			languageHelper.setSelectedLanguage(itemBase.getSubtitle());
			view.onLanguageChanged(itemBase.getSubtitle());
		}
	}

	@Override
	public void onRecognizeClicked() {
		//do nothing
	}
}
