/*
 * Phone helpers: checking that a number is 5 to 20 digits, inserting or moving grouping spaces
 * according to input length, reading and writing EditText contents, and finding a country for the
 * SIM or for a given code. Country lookups scan the R.array.CountryCodes string array, splitting
 * each entry on commas into an area number and a code that is compared with an upper-cased country
 * code. The first matching entry wins and becomes a CountryModel.
 */
package app.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.ellevik.scannerhd.cloud.phonenumber.country.CountryModel;
import com.ellevik.scannerhd.scanner.R;

import logging.Logger;

public class PhoneUtils {
    /**
     * 验证手机号格式，可根据需求自己修改，匹配5~20位数字，长度可根据需求自己修改
     * @param mobilePhone 手机号
     */
    public static boolean isValidPhoneNumber(final String mobilePhone) {
        if (StringUtils.isEmpty(mobilePhone)) {
            return false;
        } else {
            // Only ASCII digits count, so spaces or a leading plus fail: "12345" passes, while
            // "1234" and "123 4567" do not.
            return mobilePhone.matches("^[0-9]{5,20}$");
        }
    }

    /**
     * 9位数字每三位前面加空格（手机号格式）
     */
    public static String formatPhoneNumber(String input) {
        // Null or empty input is logged and returns an empty string, never null.
        if (StringUtils.isEmpty(input)) {
            Logger.error("dealPhoneNum:input is null>error!");
            return "";
        }
        String output = input;
        int inputLength = input.length();
        // At length 4, a trailing space is dropped and any other fourth character gets a space
        // before it: "123 " becomes "123", and "1234" becomes "123 4".
        if (inputLength == 4) {
            if (input.substring(3).equals(new String(" "))) {
                output = input.substring(0, 3);
            } else {
                output = input.substring(0, 3) + " " + input.substring(3);
            }
        } else if (inputLength == 8) {
            // Same rule at index 7: "123 456 " becomes "123 456", while "123 4567" becomes "123
            // 456 7".
            if (input.substring(7).equals(new String(" "))) {
                output = input.substring(0, 7);
            } else {
                output = input.substring(0, 7) + " " + input.substring(7);
            }
        } else if (inputLength == 12) {
            // 空格位置偏移时，与相邻字符交换
            if (input.substring(8, 9).equals(new String(" "))) {
                // Swaps the characters at indexes 7 and 8, moving the space one place left: "123
                // 4567 890" becomes "123 456 7890".
                output = input.substring(0, 7) + input.charAt(8) + input.charAt(7) + input.substring(9);
            }
        } else if (inputLength == 13) {
            if (input.substring(7, 8).equals(new String(" "))) {
                // Same swap, here moving the space one place right: "123 456 78901" becomes "123
                // 4567 8901". Input of any other length comes back unchanged.
                output = input.substring(0, 7) + input.charAt(8) + input.charAt(7) + input.substring(9);
            }
        }
        return output;
    }

    /**
     * 对EditText赋值后设置光标到末尾
     */
    public static void setEditTextWithCursor(String val, EditText et) {
        // The text must be set before the selection, because setSelection needs an index within
        // the current text; val must not be null.
        et.setText(val);
        et.setSelection(val.length());
    }

    /**
     * 获取EditText的值
     */
    public static String getEditTextValue(boolean ignoreAll, EditText et) {
        if (et == null) {
            return null;
        }
        Editable text = et.getText();
        if (text == null) {
            return null;
        }
        // trim strips outer whitespace, and ignoreAll also removes every inner space character, so
        // " 123 456 " gives "123 456" or "123456". Tabs and other whitespace inside the text are
        // kept.
        String value = text.toString().trim();
        if (ignoreAll) {
            value = value.replaceAll(" ", "");
        }
        return value;
    }

    /**
     * 获取sim卡国家的iso代码
     */
    public static String getSimCountryIso(Context context) {
        String info = "";
        try {
            // A missing service or a null ISO makes this chain throw; the exception is caught and
            // the empty string is returned.
            info = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso()
                    .toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 从sim卡中解析国家信息
     */
    public static CountryModel getCountryFromSim(Context context) {
        String countryID = getSimCountryIso(context);
        CountryModel countryModel = null;
        Logger.debug("CountryID--->>>" + countryID);
        // Without a SIM country, no lookup is tried and null is returned.
        if (TextUtils.isEmpty(countryID)) {
            return countryModel;
        }
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            // Every entry must contain a comma, or reading index 1 throws; field 0 becomes the
            // area number, and the lower-cased code becomes the flag.
            String[] mCouny = countryCodes[i].split(",");
            if (mCouny[1].trim().equals(countryID.trim())) {
                countryModel = new CountryModel();
                countryModel.setAreaNumber(mCouny[0]);
                countryModel.setFlag(mCouny[1].toLowerCase());
                break;
            }
        }
        return countryModel;
    }

    /**
     * 根据国家代码找到对应的国家,国家代码例如“cn”需要进行大写转换
     */
    public static CountryModel findCountryByCode(Context context, String code) {
        // A null or empty code returns null without reading resources; a code with no matching
        // entry also returns null.
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String countryID = code.toUpperCase();
        CountryModel countryModel = null;
        String[] countryCodes = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < countryCodes.length; i++) {
            String[] mCouny = countryCodes[i].split(",");
            if (mCouny[1].trim().equals(countryID.trim())) {
                countryModel = new CountryModel();
                countryModel.setAreaNumber(mCouny[0]);
                countryModel.setFlag(mCouny[1].toLowerCase());
                break;
            }
        }
        return countryModel;
    }

    /**
     * 获取EditText，TextView的string，去掉第一个字符
     */
    public static String getTextSkipFirst(TextView textView) {
        String text = textView.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Drops exactly one leading character, so "+12" gives "12"; textView must not be null.
        return text.substring(1);
    }

    public static int getDrawableId(Context context, String fileName) {
        // Looks the name up among the drawable resources of this app's package; getIdentifier
        // returns 0 when no resource has that name.
        return context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
    }
}
