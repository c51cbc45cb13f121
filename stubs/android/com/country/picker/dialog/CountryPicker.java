/*
 * Stand-in for the country picker library's CountryPicker, a small working replacement: a dialog
 * listing every country (names from java.util.Locale, dial codes from libphonenumber) with a search
 * field that filters by name; a tap tells the listener. Every flag is the placeholder
 * R.drawable.flag_placeholder.
 */
package com.country.picker.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratalor.orderingapp.R;
import com.country.picker.listener.CountryPickerListener;
import com.country.picker.model.CountryInfo;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker extends DialogFragment {

    private static List<CountryInfo> countries;

    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title, Context context) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    private static synchronized List<CountryInfo> countries() {
        if (countries == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            countries = new ArrayList<>();
            for (String region : util.getSupportedRegions()) {
                countries.add(new CountryInfo(new Locale("", region).getDisplayCountry(), region,
                        "+" + util.getCountryCodeForRegion(region), R.drawable.flag_placeholder));
            }
            final Collator collator = Collator.getInstance();
            Collections.sort(countries, new Comparator<CountryInfo>() {
                @Override
                public int compare(CountryInfo a, CountryInfo b) {
                    return collator.compare(a.getName(), b.getName());
                }
            });
        }
        return countries;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    /** The country of a dial code such as "+971"; for a code several share, the main one (+1: US). */
    public CountryInfo findCountryByDialCode(String dialCode) {
        String region;
        try {
            region = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(dialCode.replace("+", "").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        for (CountryInfo country : countries()) {
            if (country.getCode().equals(region)) return country;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_picker_dialog, container, false);
        ((TextView) view.findViewById(R.id.country_picker_title)).setText(getArguments().getString("title"));
        final List<CountryInfo> shown = new ArrayList<>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ListView list = (ListView) view.findViewById(R.id.country_picker_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                CountryInfo country = shown.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country.getName(), country.getCode(), country.getDialCode(), country.getFlag());
                }
            }
        });
        TextWatcher filter = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase(Locale.getDefault());
                shown.clear();
                adapter.clear();
                for (CountryInfo country : countries()) {
                    if (country.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                        shown.add(country);
                        adapter.add(country.getName() + "  " + country.getDialCode());
                    }
                }
            }
        };
        EditText search = (EditText) view.findViewById(R.id.country_picker_search);
        search.addTextChangedListener(filter);
        filter.afterTextChanged(search.getText());
        return view;
    }
}
