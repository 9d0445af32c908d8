/*
 * Adds the shared weight menu to the host activity's action bar, without creating a view of its
 * own. Home relaunches WeightActivity, and the settings item opens PreferenceTopActivity for a
 * result. Any other item returns false so the activity or other fragments can handle it.
 */
package com.syrotro.bodyrecorder.ui.weight;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.settings.Define;
import com.syrotro.bodyrecorder.ui.preference.PreferenceTopActivity;
import com.syrotro.common.ui.common.OptionsMenuSelectedListener;

public class WeightMenuFragment extends SherlockFragment {
	private static final String TAG = WeightMenuFragment.class.getSimpleName();
	
	private final WeightMenuFragment self = this;
	private Context mContext;
    private OptionsMenuSelectedListener mListener;

	public WeightMenuFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the platform never invokes onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);

		// The activity is captured here because it is already attached by onCreate; home
		// navigation uses it to build its intent.
		mContext = getSherlockActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_weight_common, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(mContext, WeightActivity.class);
				// CLEAR_TOP finishes the activities above an existing WeightActivity in the task,
				// instead of stacking another copy on top of them.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.menu_id_setting:
				Intent i = new Intent(getActivity(), PreferenceTopActivity.class);
				// The result is delivered to this fragment's onActivityResult.
				startActivityForResult(i, Define.REQUEST_CODE_SETTING_ACTIVITY);
				break;
			default:
				result = false;
		}
		
		return result;
	}
	
	public void setOnOptionsMenuSelectedChangedListener(OptionsMenuSelectedListener listener) {
		mListener = listener;
	}
}
