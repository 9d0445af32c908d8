package com.syrotro.bodyrecorder.ui.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.settings.UnitConverter;

/**
 * Shows one weight slot: a title from the WeightView title attribute, the weight in the user's
 * unit, a unit label and a delete button. Clicks on the container and on the delete button both go
 * to the single listener given to setOnClickListener. The clicked inner view is passed along, so
 * the receiver can tell the two apart. The class also declares the callback that reports an edited
 * record with its slot index.
 */
public class WeightView extends LinearLayout implements View.OnClickListener {
	private static final String NON_WEIGHT = "---";
	private static final String TAG = WeightView.class.getSimpleName();
	
	private final WeightView self;

	private RelativeLayout mRlContainer;
    private UnitConverter mUc;
	private TextView mTvTitle;
	private TextView mTvValue;
	private TextView mTvUnit;
	private ImageButton mIbDelete;
	private OnClickListener mListener;
	private WeightData mWeightData;
	
    /**
     * Hosts of WeightEditFragment implement this; it receives the slot index and the edited record
     * when the user confirms with ENTER.
     */
    public interface OnClickPositiveButtonListener {
        public void onClickPositiveButton(int which, WeightData weightData);
    }
	
    public WeightView(Context context, AttributeSet attrs) {
    	super(context, attrs);

    	self = this;
    	
    	init(attrs);
    }
    
    public WeightView(Context context) {
    	super(context);

    	self = this;
        
    	init(null);
    }
    
    @SuppressLint("NewApi")
	public WeightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    	self = this;
        
        init(attrs);
    }

    private void init(AttributeSet attrs) {
    	// The layout is inflated without a parent and then added, so its root sits inside this
    	// LinearLayout.
    	View v = LayoutInflater.from(getContext()).inflate(R.layout.weight_view, null);
    	addView(v);
    	
    	// With null attrs, as from the one-argument constructor, the title string is null and the
    	// title shows empty.
    	TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WeightView);

    	mRlContainer = (RelativeLayout)v.findViewById(R.id.weight_view_container);
    	mRlContainer.setOnClickListener(self);
    	
    	mTvTitle = (TextView)v.findViewById(R.id.weight_view_title);
    	mTvTitle.setText(typedArray.getString(R.styleable.WeightView_title));
    	// The array is recycled right after the title is read; it must not be used after this.
    	typedArray.recycle();

    	mTvValue = (TextView)v.findViewById(R.id.weight_view_value);
    	mTvUnit = (TextView)v.findViewById(R.id.weight_view_unit);
    	// This builds mUc, which setWeightData needs, so it must run before any value is set.
    	updateUnit();

    	mIbDelete = (ImageButton)v.findViewById(R.id.weight_view_delete);
    	mIbDelete.setOnClickListener(self);
    }

    public ImageButton getIbDelete() {
    	return mIbDelete;
    }

    public String getTitle() {
    	return mTvTitle.getText().toString();
    }
    
	public void updateUnit() {
		// The unit system is read from GeneralSettings on each call. After a unit change, call
		// this and then updateValue.
		mUc = new UnitConverter(getContext(), GeneralSettings.getInstance(getContext()).getUnitSystem());
		if(mTvUnit != null) {
			mTvUnit.setText(mUc.getUnitString(2));
		}
	}
	
	public void updateValue() {
		if(mTvValue != null) {
			// Redraws through setWeightData, so a slot with no stored record keeps showing NON_WEIGHT.
			setWeightData(mWeightData);
		}
	}
	
	public void setWeightData(WeightData weight) {
		mWeightData = weight;
    	if(mWeightData == null) {
        	mTvValue.setText(NON_WEIGHT);
    	} else {
    		// A negative id marks a record that was never stored, and it is shown like a missing
    		// one: id -1 shows "---", while id 5 shows its converted weight.
    		if(mWeightData.getId() < 0) {
    			mTvValue.setText(NON_WEIGHT);
			} else {
    			mTvValue.setText(CommonDefine.DF1.format(mUc.getViewWeight(mWeightData.getWeight())));
			}
    	}
	}

	public WeightData getWeightData() {
		return mWeightData;
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onClick(v);
		}
	}
}
