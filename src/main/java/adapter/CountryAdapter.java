/*
 * Backs a country list whose rows show the name and +area code, with entries expected in
 * sortLetters order. A row shows its letter header only when its sortLetters differ from the row
 * above, so the grouping depends on the order of the list. getPositionForSection lets an index bar
 * jump to the first row of a letter.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellevik.scannerhd.cloud.phonenumber.country.CountryModel;
import com.ellevik.scannerhd.scanner.R;

import java.util.List;

/**
 * 国家/地区列表，按首字母分组，每组第一项显示字母
 */
public class CountryAdapter extends BaseAdapter {

    private final Context context;
    private final List<CountryModel> countries;

    public CountryAdapter(Context context, List<CountryModel> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public CountryModel getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 首字母为 section 的第一项的位置，没有时返回 -1
     */
    public int getPositionForSection(int section) {
        // Linear scan that compares the upper-cased first character with section as a char code,
        // so section 'B' (66) matches the first row whose letters start with b or B; rows with
        // empty letters are skipped.
        for (int i = 0; i < countries.size(); i++) {
            String letters = countries.get(i).sortLetters;
            if (!TextUtils.isEmpty(letters) && letters.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);
        }
        CountryModel country = getItem(position);
        TextView catalog = convertView.findViewById(R.id.tv_catalog);
        String letters = country.sortLetters;
        // Compares the whole sortLetters string with the row above, not just its first character;
        // row 0 always counts as the first of its group.
        boolean first = position == 0 || !TextUtils.equals(letters, getItem(position - 1).sortLetters);
        catalog.setVisibility(first && !TextUtils.isEmpty(letters) ? View.VISIBLE : View.GONE);
        catalog.setText(letters);
        ((TextView) convertView.findViewById(R.id.tv_country_name)).setText(country.getCountryName());
        ((TextView) convertView.findViewById(R.id.tv_country_code)).setText("+" + country.getAreaNumber());
        return convertView;
    }
}
