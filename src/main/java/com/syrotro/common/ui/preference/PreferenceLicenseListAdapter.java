/*
 * Shows each LicenseInfo in the platform's two-line list row, with the title on the first line and
 * the licence type on the second. The URL held by LicenseInfo is not displayed.
 */
package com.syrotro.common.ui.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Licence list rows: the title above the licence type.
 */
public class PreferenceLicenseListAdapter extends ArrayAdapter<LicenseInfo> {
    private static final String TAG = PreferenceLicenseListAdapter.class.getSimpleName();

    public PreferenceLicenseListAdapter(Context context, List<LicenseInfo> objects) {
        super(context, android.R.layout.simple_list_item_2, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is and only a missing one is inflated. Both texts are set
        // on every call, so no stale text remains.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        LicenseInfo info = getItem(position);
        ((TextView)v.findViewById(android.R.id.text1)).setText(info.getTitle());
        ((TextView)v.findViewById(android.R.id.text2)).setText(info.getType());
        return v;
    }
}
