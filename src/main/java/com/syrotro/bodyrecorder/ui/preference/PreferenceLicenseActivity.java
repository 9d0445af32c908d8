/*
 * Shows the app's open-source licence list and opens a licence's link when a row is tapped. In
 * onCreate, three parallel string-array resources are zipped into LicenseInfo rows that feed
 * PreferenceLicenseListAdapter. The adapter is later read back in onListItemClick to find the
 * tapped row's link. The action-bar home button closes the screen.
 */
package com.syrotro.bodyrecorder.ui.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.common.ui.preference.LicenseInfo;
import com.syrotro.common.ui.preference.PreferenceLicenseListAdapter;

import java.util.ArrayList;

public class PreferenceLicenseActivity extends SherlockListActivity {
    private static final String TAG = PreferenceLicenseActivity.class.getSimpleName();
    private final PreferenceLicenseActivity self = this;
    private GeneralSettings mSettings;
    private PreferenceLicenseListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSettings = GeneralSettings.getInstance(self);
        // The theme is set before super.onCreate so the theme saved in GeneralSettings is in place
        // before any view is inflated.
        setTheme(mSettings.getScreenThemeRid());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_license_activity);

        // ライセンス一覧を作成
        String[] titles = getResources().getStringArray(R.array.license_titles);
        String[] types = getResources().getStringArray(R.array.license_type);
        String[] descripts = getResources().getStringArray(R.array.license_descript);
        ArrayList<LicenseInfo> objects = new ArrayList<LicenseInfo>();
        // The three arrays are read by the same index, bounded by the titles array. The types and
        // descripts arrays need at least as many entries as titles, or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < titles.length; i++) {
            LicenseInfo info = new LicenseInfo(titles[i], types[i], descripts[i]);
            objects.add(info);
        }
        mAdapter = new PreferenceLicenseListAdapter(self, objects);
        setListAdapter(mAdapter);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Home closes this screen. Every other item returns false, so it falls through to
            // default handling.
            finish();
            result = true;
            break;
        }
        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // url を開く
        super.onListItemClick(l, v, position, id);
        try {
            LicenseInfo info = mAdapter.getItem(position);
            // The descript text of the row is used as a URI for ACTION_VIEW. Any exception, such
            // as no app able to view it, is caught so the tap just does nothing.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDescript()));
            startActivity(i);
        } catch (Exception e) {
        }
    }
}
