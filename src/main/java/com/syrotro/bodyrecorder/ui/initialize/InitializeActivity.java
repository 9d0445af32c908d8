/*
 * On first run, shows the stored unit system and a weight field. A tap on OK with a numeric entry
 * stores the unit system, the converted weight and the initialized flag, then finishes with
 * RESULT_OK.
 */
package com.syrotro.bodyrecorder.ui.initialize;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.actionbarsherlock.app.SherlockActivity;
import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.settings.GeneralSettings;
import com.syrotro.common.settings.UnitConverter;

/**
 * First-run setup: the unit system and the starting weight. OK stores both, marks the app
 * initialized and returns RESULT_OK.
 */
public class InitializeActivity extends SherlockActivity implements View.OnClickListener {
    private static final String TAG = InitializeActivity.class.getSimpleName();
    private final InitializeActivity self = this;

    private GeneralSettings mSettings;
    private RadioGroup mRgUnitSystem;
    private EditText mEtWeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSettings = GeneralSettings.getInstance(self);
        // The theme is set before super.onCreate so the views built afterwards use it.
        setTheme(mSettings.getScreenThemeRid());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.initialize_activity);

        mRgUnitSystem = (RadioGroup)findViewById(R.id.initialize_unit_system);
        // Any stored value other than UNIT_SYSTEM_SI checks the US button.
        mRgUnitSystem.check(mSettings.getUnitSystem() == UnitConverter.UNIT_SYSTEM_SI ? R.id.initialize_unit_si : R.id.initialize_unit_us);
        mEtWeight = (EditText)findViewById(R.id.initialize_weight);
        findViewById(R.id.initialize_ok).setOnClickListener(self);
    }

    @Override
    public void onClick(View v) {
        // The US button maps to 1; anything else, including no checked button, maps to 0.
        int unitSystem = (mRgUnitSystem.getCheckedRadioButtonId() == R.id.initialize_unit_us) ? 1 : 0;
        float weight;
        try {
            weight = UnitConverter.convertStringToFloat(mEtWeight.getText().toString());
        } catch (NumberFormatException e) {
            // 数値でない入力では画面に留まる
            return;
        }

        // 体重は選んだ単位で入力され、kgで保存する
        mSettings.setUnitSystem(unitSystem);
        // The converter is built with the chosen unitSystem, so the number is read in the unit the
        // user picked.
        mSettings.setWeight(new UnitConverter(self, unitSystem).getValueWeight(weight));
        // The flag is written last, after both values it stands for.
        mSettings.setInitialized(true);

        // Back leaves the default RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }
}
