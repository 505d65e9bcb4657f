/*
 * Contract the language presenters call back into: showing the list, a changed selection, OCR
 * progress and completion, and the host activity used for dialogs and the purchase flow.
 */
package app.ocr;

import android.app.Activity;

import model.item.ItemBase;
import mvp.View2;

import java.util.List;

public interface OcrLanguageView extends View2<OcrLanguagePresenter> {

	void onOcrFinished();

	Activity getHostActivity();

	void showLanguages(String selectedItem,List<ItemBase> itemList);

	void showMessage(String string, int progress);

	void onLanguageChanged(String item);

	void showRecognizeButton();
}
