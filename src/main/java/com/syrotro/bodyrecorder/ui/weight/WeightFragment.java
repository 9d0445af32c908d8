/*
 * Sets up the main weight screen's action bar, then leaves view creation to DietFragment. The bar
 * gets a list-navigation spinner and a custom view that shows the current weight from settings,
 * converted to the chosen unit. That value is refreshed whenever the "weight" or unit-system
 * preference changes. The preference listener is registered in onCreateView and removed in
 * onDestroy.
 */
package com.syrotro.bodyrecorder.ui.weight;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.ui.base.DietFragment;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;

public class WeightFragment extends DietFragment implements SharedPreferences.OnSharedPreferenceChangeListener, ActionBar.OnNavigationListener  {
	private static final String TAG = WeightFragment.class.getSimpleName();
	
	private final WeightFragment self;
	private TextView mCurrentWeight;
	
	public WeightFragment() {
		super();
		
		this.self = this;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSettings.registerOnSharedPreferenceChangeListener(self);

		prepareActionBar();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void prepareActionBar() {
		final ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(mContext, R.array.menu_weight_navigation, R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(list, self);
		// The spinner starts on the first entry of menu_weight_navigation.
		// onNavigationItemSelected returns false for every selection, so picking an entry is not
		// handled here.
		actionBar.setSelectedNavigationItem(0);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The view is inflated without a parent because setCustomView below gives it the action
		// bar as parent.
		View cw = inflater.inflate(R.layout.current_weight, null);
		mCurrentWeight = (TextView)cw.findViewById(R.id.current_weight_value);
		// mCurrentWeight must be assigned before this call.
		updateCurrentWeight();
		actionBar.setCustomView(cw, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSettings.unregisterOnSharedPreferenceChangeListener(self);
	}

	private void updateCurrentWeight() {
		// Settings hold the weight in storage units, and getViewWeight converts it for display.
		mCurrentWeight.setText(CommonDefine.DF1.format(mUc.getViewWeight(mSettings.getWeight())));
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals("weight")) {
			updateCurrentWeight();
		}
		if(key.equals("pref_key_unit_system")) {
			// The converter is rebuilt before redrawing so the new unit applies.
			mUc = new UnitConverter(getSherlockActivity(), mSettings.getUnitSystem());
			updateCurrentWeight();
		}
	}
}
