/*
 * Contract for a language screen's presenter: react to a language tap and to the recognize button.
 */
package app.ocr;

import model.item.ItemDetail;
import mvp.Presenter;

public interface OcrLanguagePresenter extends Presenter<OcrLanguageView> {
	/**
	 * 当语言选中的时候回调
	 * @param itemBase 被选中的语言
	 */
	void onLanguageSelected(ItemDetail itemBase);

	/**
	 * 当点击重新识别按钮的时候
	 */
	void onRecognizeClicked();
}
