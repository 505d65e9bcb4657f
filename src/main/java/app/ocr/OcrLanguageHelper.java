/*
 * Builds the OCR language list and holds state shared between the language screens. Static fields
 * carry the current page, OCR type, single-mode flag and project doc to the presenters, which read
 * them when recognition starts. The chosen language is stored in UserConfigPrefs through
 * saveLanguage and read back with "Auto" as the fallback, while each instance tracks the selection
 * on screen. toOcrLanguageCode maps short language codes to the recognizer's codes.
 */
package app.ocr;

import android.content.Context;
import android.text.TextUtils;

import com.ellevik.scannerhd.core.user.bean.UserVipInfo;
import com.ellevik.scannerhd.scanner.R;
import com.ellevik.scannerhd.scanner.data.project.model.Page;
import com.ellevik.scannerhd.scanner.data.project.model.ProjectDocDetail;
import com.ellevik.scannerhd.scanner.vp.setting.VipManager;

import account.UserConfigPrefs;
import model.item.ItemBase;
import model.item.ItemDetail;
import model.item.ItemSimple;

import java.util.ArrayList;
import java.util.List;

/**
 * Static fields are shared by all instances, so current page, OCR type, single mode and project
 * doc must be set before a presenter starts.
 */
public class OcrLanguageHelper {
	/**
	 * languageNameRes and languageCodes are matched by index, so both must keep the same length
	 * and order.
	 */
	private static final int[] languageNameRes = new int[] { R.string.ocr_lan_auto, R.string.ocr_lan_english, R.string.ocr_lan_chinese };
	private static final String[] languageCodes = new String[] { "Auto", "en", "zh" };
	private static final int[] languageLabelRes = new int[] { R.string.low, R.string.low, R.string.low };
	private static final String[] emptyLanguageNames = new String[] {};
	private static Page currentPage;
	private static  int ocrType;
	private static  boolean singleMode;
	private static  ProjectDocDetail projectDoc;
	/**
	 * Set by buildLanguageList from the saved value and by the presenters on selection; it is
	 * stored only when saveLanguage is called.
	 */
	private String selectedLanguage = "";

	public OcrLanguageHelper() {
	}

	/**
	 * 设置某个语言是否可选
	 */
	private void
	addLanguageItems(Context context, List<ItemBase> languageList, String[] names, String[] codes, boolean enabled) {
		// codes must be at least as long as names, or indexing fails; each item carries its code
		// as subtitle, which the presenters read back as the selected language.
		int length = names.length;
		for (int i = 0; i < length; i++) {
			ItemDetail item = new ItemDetail();
			item.setSubtitle(codes[i]);
			item.setTitle(names[i]);
			item.setEnabled(enabled);
			languageList.add(item);
		}
	}

	/**
	 * Same as addLanguageItems, but each title is resolved from a string resource.
	 */
	private void addLanguageItemsByRes(Context context, List<ItemBase> languageList, int[] namesRes, String[] codes, boolean enabled) {
		int length = namesRes.length;
		for (int i = 0; i < length; i++) {
			ItemDetail item = new ItemDetail();
			item.setSubtitle(codes[i]);
			item.setTitle(context.getString(namesRes[i]));
			item.setEnabled(enabled);
			languageList.add(item);
		}
	}

	/**
	 * 读取上次保存的识别语言
	 */
	public static String readOcrLanguage() {
		return UserConfigPrefs.getScanLanguage();
	}

	/**
	 * 读取上次保存的识别语言，为空就返回auto
	 */
	public static String getLanguageOrAuto() {
		// Example: nothing saved gives "Auto"; a saved "en" is returned unchanged.
		String ocrLanguage = readOcrLanguage();
		if (TextUtils.isEmpty(ocrLanguage)) {
			ocrLanguage = "Auto";
		}
		return ocrLanguage;
	}

	public static Page getCurrentPage() {
		return currentPage;
	}
	public static int getOcrType() {
		return ocrType;
	}
	public static ProjectDocDetail getProjectDoc() {
		return projectDoc;
	}

	public static boolean isSingleMode() {
		return singleMode;
	}

	/**
	 * 是否是自动语言
	 *
	 * @param languageCode 语言编码
	 */
	public static boolean isAutoLanguage(String languageCode) {
		return "Auto".equals(languageCode);
	}

	/**
	 * 将语言编码转成识别使用的语言编码，不支持的语言返回Auto
	 *
	 * @param language 语言
	 */
	public static String toOcrLanguageCode(String language) {
		// Example: "zh" gives "CHN_ENG" and "de" gives "GER"; null, empty or an unlisted code such
		// as "nl" gives "Auto". Matching is exact, so "EN" also gives "Auto".
		String result;
		if (TextUtils.isEmpty(language)) {
			result = "Auto";
		} else {
			switch (language) {
				case "en":
					result = "ENG";
					break;
				case "zh":
					result = "CHN_ENG";
					break;
				case "de":
					result = "GER";
					break;
				case "fr":
					result = "FRE";
					break;
				case "es":
					result = "SPA";
					break;
				case "it":
					result = "ITA";
					break;
				case "pt":
					result = "POR";
					break;
				case "ko":
					result = "KOR";
					break;
				case "ja":
					result = "JAP";
					break;
				case "ru":
					result = "RUS";
					break;
				default:
					result = "Auto";
					break;
			}
		}
		return result;
	}
	/**
	 * 保存识别语言
	 *
	 * @param language
	 */
	public static void saveLanguage(String language) {
		UserConfigPrefs.setScanLanguage(language);
	}
	/**
	 * These static setters change values shared by every instance and presenter until replaced.
	 */
	public static  void setCurrentPage(Page currentPage) {
		OcrLanguageHelper.currentPage = currentPage;
	}

	public static  void setOcrType(int ocrType) {
		OcrLanguageHelper.ocrType = ocrType;
	}
	public static  void setSingleMode(boolean singleMode) {
		OcrLanguageHelper.singleMode = singleMode;
	}
	public static  void setProjectDoc(ProjectDocDetail projectDoc) {
		OcrLanguageHelper.projectDoc = projectDoc;
	}

	public String getSelectedLanguage() {
		return selectedLanguage;
	}

	/**
	 * 用已知的语言构建一个视图列表，所有的语言都作为列表项
	 *
	 * @param context 上下文
	 */
	public List<ItemBase> buildLanguageList(Context context) {
		List<ItemBase> languageList = new ArrayList<>();
		// Reads the saved language first, so a caller can read the initial selection once the list
		// is built.
		this.selectedLanguage = getLanguageOrAuto();
		// The three built-in items go in disabled, then one ItemSimple entry, then the
		// resource-array languages enabled; the presenters treat an enabled item as one that needs
		// VIP.
		addLanguageItemsByRes(context, languageList, languageNameRes, languageCodes, false);
		languageList.add(new ItemSimple());
		addLanguageItems(context, languageList,
				context.getResources().getStringArray(R.array.count_name_arr_in_vip_language),
				context.getResources().getStringArray(R.array.count_code_arr_in_vip_language), true);
		return languageList;
	}

	/**
	 * 当前用户是否是VIP用户
	 */
	public boolean isUserVip() {
		// Uses the cached VIP info and fetches only when none is cached; a null result from both
		// counts as not VIP.
		UserVipInfo info = VipManager.getCachedVipInfo();
		if (info == null) {
			info = VipManager.fetchVipInfo();
		}
		return info != null && info.isUserVip();
	}

	public void setSelectedLanguage(String selectedLanguage) {
		this.selectedLanguage = selectedLanguage;
	}
}
