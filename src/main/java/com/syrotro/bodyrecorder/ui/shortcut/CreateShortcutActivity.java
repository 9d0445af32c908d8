/*
 * Answers a launcher's create-shortcut request: it builds an intent that opens WeightActivity with
 * key_from_shortcut set to 1, puts it in a result intent with a name string and an icon resource,
 * returns that as RESULT_OK and finishes. Any other launch action sets no result and leaves the
 * activity open.
 */
package com.syrotro.bodyrecorder.ui.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.ui.weight.WeightActivity;

public class CreateShortcutActivity extends Activity {
    private static final String TAG = CreateShortcutActivity.class.getSimpleName();
    private final CreateShortcutActivity self = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shortCutIntent = getIntent();
        String action = shortCutIntent.getAction();
        // Only the shortcut action builds a result, and finish comes after setupShortcut so the
        // result set there is what the launcher receives.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            setupShortcut();
            finish();
        }
    }

    protected void setupShortcut() {
        // 降りてくるショートカット用Intent
        Intent shortcutIntent;

        shortcutIntent = new Intent(Intent.ACTION_MAIN);
        // Mode 1 makes WeightActivity open the editor for the current half-day record at once but,
        // unlike mode 2, not hand back the weight or finish after saving.
        shortcutIntent.putExtra("key_from_shortcut", 1);
        shortcutIntent.setClassName(this, WeightActivity.class.getName());

        // ランチャー側へ返却するIntent
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);                               // インテント
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.current_weight));                             // ショートカット名

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_body_recorder);
        resultIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);  // アイコン

        setResult(RESULT_OK, resultIntent);
    }
}
