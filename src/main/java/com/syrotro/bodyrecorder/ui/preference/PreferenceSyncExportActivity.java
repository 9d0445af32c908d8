/*
 * Lets the user pick a Google account and turn sync on, then drives the first sync with a blocking
 * progress dialog. Turning sync on asks for confirmation and then fetches an OAuth2 token. On ICS
 * and later this goes through AuthenticatorV5's callback. On older versions it goes through
 * OAuth2Activity and onActivityResult with request code 10. Both paths end in onGotToken, which
 * shows the dialog and calls Synchronizer.init. SyncProgressReceiver then feeds broadcasts to
 * onProgressReceived, which updates, closes or reports the result. mIsSyncing and mProgressMessage
 * are kept across recreation so the dialog can be shown again.
 */
package com.syrotro.bodyrecorder.ui.preference;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.syrotro.bodyrecorder.R;
import com.syrotro.bodyrecorder.data.WeightData;
import com.syrotro.bodyrecorder.db.dao.WeightAccessor;
import com.syrotro.bodyrecorder.sync.Synchronizer;
import com.syrotro.common.exception.NoAccountFoundException;
import com.syrotro.common.export.AuthenticatorBase;
import com.syrotro.common.export.AuthenticatorV5;
import com.syrotro.common.oauth2.OAuth2Activity;
import com.syrotro.common.settings.CommonDefine;
import com.syrotro.common.sync.SyncProgressReceiver;
import com.syrotro.common.ui.common.MessageDialog;
import com.syrotro.common.ui.common.SelectAccountDialog;
import com.syrotro.common.utils.Log;
import com.syrotro.common.utils.UIUtils;

public class PreferenceSyncExportActivity extends DietPreferenceActivity
        implements Preference.OnPreferenceClickListener, AuthenticatorBase.GotTokenListener,
        SyncProgressReceiver.OnProgressListener {
    private static final String TAG = PreferenceSyncExportActivity.class
            .getSimpleName();
    private final PreferenceSyncExportActivity self = this;

    // preferences
    private Preference mPrefGoogleAccount;
    private CheckBoxPreference mPrefUseSync;

    /**
     * After a finished sync it is read to copy the newest stored weight into the settings.
     */
    protected WeightAccessor mWeightAcc;
    // エクスポート・同期のプログレス表示用
    private ProgressDialog mProgressInitConnect;
    /**
     * These two fields are what onSaveInstanceState writes out. Together they let a recreated
     * screen reopen the progress dialog with its last text.
     */
    private boolean mIsSyncing = false;
    private String mProgressMessage = "";

    private SyncProgressReceiver mProgressReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prepare views
        prepareViews();
        mProgressReceiver = new SyncProgressReceiver(self);
        IntentFilter filter = new IntentFilter();
        // Progress broadcasts are received from onCreate to onDestroy, so a sync that ends while
        // the screen is paused still closes the progress dialog. This action string must match
        // the one the sync side sends.
        filter.addAction("com.syrotro.smarttraining.intent.action.SYNC_PROGRESS");
        registerReceiver(mProgressReceiver, filter);
        mWeightAcc = new WeightAccessor(self);

        // The spinner cannot be cancelled by the user. It closes only through showProgress(false),
        // which runs on a finish or error broadcast or when no account is found.
        mProgressInitConnect = new ProgressDialog(self);
        mProgressInitConnect.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressInitConnect.setCancelable(false);
    }

    private void prepareViews() {
        setContentView(R.layout.preference_top_activity);
        addPreferencesFromResource(R.xml.preference_sync_export_activity);
        mPrefGoogleAccount = getPreferenceScreen().findPreference(
                "google_docs_account");
        mPrefGoogleAccount.setOnPreferenceClickListener(self);
        // The summary shows the stored email. onSharedPreferenceChanged refreshes it when the
        // account key changes.
        mPrefGoogleAccount.setSummary(mSettings.getGoogleEmail());

        mPrefUseSync = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("pref_key_use_sync");
        mPrefUseSync.setOnPreferenceClickListener(self);

        // Eclair未満では共有を利用できないようにする
        updateDependancyWithEmailAndSendToService(mSettings.getGoogleEmail());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the ones read back in onRestoreInstanceState.
        outState.putBoolean("isSyncing", mIsSyncing);
        outState.putString("mProgressMessage", mProgressMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver is registered exactly once
        // while the activity lives.
        unregisterReceiver(mProgressReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the dialog already exists here. The
        // message is restored too, so progress text such as the last counts survives a rotation.
        mIsSyncing = savedInstanceState.getBoolean("isSyncing");
        mProgressMessage = savedInstanceState.getString("mProgressMessage");
        if (mIsSyncing) {
            mProgressInitConnect.show();
            mProgressInitConnect.setMessage(mProgressMessage);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Only the account key affects this screen's own summary. All other keys are left to the
        // parent class.
        if (key.equals("google_docs_account")) {
            mPrefGoogleAccount.setSummary(mSettings.getGoogleEmail());
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean result = false;
        // The checkbox has two branches. When the click leaves sync on, a confirmation dialog
        // appears: its positive button starts the token request and its negative button turns sync
        // off again. When the click leaves sync off, the setting and the checkbox are both forced
        // off.
        if (preference == mPrefGoogleAccount) {
            showEditEmailDialog();
            result = true;
        } else if (preference == mPrefUseSync && mSettings.getUseSync()) {
            boolean doUseConnect = mSettings.getUseSync();
            if (doUseConnect) {
                // 振り替え開始の場合は、ダイアログを表示し、準備を開始
                new MessageDialog(self, 1,
                        0,
                        R.string.message_connect_on_title,
                        R.string.message_connect_on_description) {
                    @Override
                    public void onPositiveButton() {
                        startOAuth2();
                    }

                    @Override
                    public void onNegativeButton() {
                        mSettings.setUseSync(false);
                        mPrefUseSync.setChecked(false);
                    }
                };
            }
            result = true;
        } else if (preference == mPrefUseSync && !mSettings.getUseSync()) {
            // The setting and the checkbox are written together here, so they stay in step even if
            // they disagreed before the click.
            mSettings.setUseSync(false);
            mPrefUseSync.setChecked(false);
            result = true;
        }
        return result;
    }

    private void startOAuth2() {
        // On ICS or later the token comes from the account stored in the settings through
        // AuthenticatorV5, which calls back onGotToken. Older versions launch OAuth2Activity for a
        // result.
        if (UIUtils.isIcsOrLater()) {
            // すでに選択されているメールアドレスを取得
            String accountName = mSettings.getGoogleEmail();
            String authTokenType =
                    "oauth2:https://www.googleapis.com/auth/fusiontables";
            AuthenticatorV5 auth = new AuthenticatorV5(self);
            auth.setOnGotTokenListener(self);
            auth.getAuthToken(accountName, "", authTokenType);
        } else {
            Intent i = new Intent(self, OAuth2Activity.class);
            i.putExtra("key_client_id", "YOUR_CLIENT_ID");
            i.putExtra("key_client_secret", "YOUR_CLIENT_SECRET");
            i.putExtra("key_scope",
                    "https://www.googleapis.com/auth/fusiontables");
            // Request code 10 is the value onActivityResult checks for this flow.
            self.startActivityForResult(i,
                    10);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            if (resultCode == OAuth2Activity.RESULT_OK) {
                String accessToken = data.getStringExtra("key_access_token");
                String refreshToken = data.getStringExtra("key_refresh_token");
                // The refresh token is stored first. onGotToken then stores the access token and
                // starts the sync.
                mSettings.setGoogleOAuth2RefreshToken(refreshToken);
                onGotToken(accessToken);
            } else {
                // Any non-OK result goes to onOperationCanceled, which turns sync off.
                onOperationCanceled("");
            }
        }
    }

    @Override
    public void onGotToken(String token) {
        try {
            // The token is saved before Synchronizer.init, so the sync side can read it from the
            // settings.
            mSettings.setGoogleOAuth2AccessToken(token);
            // 同期の初期化
            mProgressMessage = String.format(
                    self.getString(R.string.message_connect_init_progress), "?",
                    "?", "?");
            mProgressInitConnect.setMessage(mProgressMessage);
            showProgress(true);
            // If init throws NoAccountFoundException, the error is logged and the just-opened
            // dialog is closed again, which also clears mIsSyncing.
            Synchronizer.getInstance(self).init();
        } catch (NoAccountFoundException e) {
            Log.e("BodyRecorder", "", e);
            showProgress(false);
        }
    }

    @Override
    public void onOperationCanceled(String service) {
        // Without a token sync cannot work, so the setting and the checkbox go off together.
        mSettings.setUseSync(false);
        mPrefUseSync.setChecked(false);
    }

    private void showProgress(boolean show) {
        if (show) {
            mProgressInitConnect.show();
        } else {
            mProgressInitConnect.dismiss();
        }
        // Keeping mIsSyncing in step with the dialog's visibility is what lets onSaveInstanceState
        // tell whether to reopen it.
        mIsSyncing = show;
    }

    /**
     * メールアドレスの有無に応じて同期設定の有効/無効を切り替える。
     */
    private void updateDependancyWithEmailAndSendToService(String email) {
        boolean enableEmail;
        // email must not be null, since length() is called on it. For example, "" disables the
        // sync checkbox, while any non-empty address enables it on Eclair or later.
        if (email.length() > 0) {
            enableEmail = true;
        } else {
            enableEmail = false;
        }

        if (!UIUtils.isEclairOrLater()) {
            mPrefUseSync.setEnabled(false);
        } else {
            mPrefUseSync.setEnabled(enableEmail);
        }
    }

    private void showEditEmailDialog() {
        // The old account is captured before the dialog opens. The callback can then compare it
        // with the new choice after setGoogleEmail has overwritten the setting.
        final String oldAccount = mSettings.getGoogleEmail();
        SelectAccountDialog sad = new SelectAccountDialog(self,
                new SelectAccountDialog.OnAccountSelectedListener() {
                    @Override
                    public void onAccountSelected(String accountName) {
                        mSettings.setGoogleEmail(accountName);
                        // Re-authorisation is offered only when sync is on and the account really
                        // changed. The comparison ignores case, so picking the same address in
                        // other letter case asks nothing.
                        if (mSettings.getUseSync() && !accountName
                                .equalsIgnoreCase(oldAccount)) {
                            // 確認ダイアログ表示後、同期
                            new MessageDialog(self,
                                    1,
                                    0,
                                    R.string.message_connect_on_title,
                                    R.string.message_connect_on_description) {
                                @Override
                                public void onPositiveButton() {
                                    startOAuth2();
                                }

                                @Override
                                public void onNegativeButton() {
                                    mSettings.setUseSync(false);
                                    mPrefUseSync.setChecked(false);
                                }
                            };
                        }
                        // A newly chosen empty or non-empty account enables or disables the sync
                        // checkbox right away.
                        updateDependancyWithEmailAndSendToService(accountName);

                    }
                });
        sad.create(oldAccount);
        sad.show();
    }

    @Override
    public void onProgressReceived(Intent intent) {
        if (mProgressInitConnect != null) {
            // Missing extras default to 0 or null. A state of 0 matches no branch, so that
            // broadcast is ignored.
            int state = intent.getIntExtra("key_state", 0);
            String target =
                    intent.getStringExtra("key_target_data");
            int total = intent.getIntExtra("key_total", 0);
            int progress = intent.getIntExtra("key_progress", 0);

            if (state == 1) {
                // State 1 formats the target name, the progress count and the total. For example,
                // progress 3 and total 10 fill the format with "3" and "10".
                mProgressMessage = String.format(
                        getString(R.string.message_connect_init_progress),
                        target, String.valueOf(progress),
                        String.valueOf(total));
                mProgressInitConnect.setMessage(mProgressMessage);
            } else if (state == 2) {
                showProgress(false);
                new MessageDialog(self, 2,
                        1,
                        R.string.message_connect_on_title,
                        R.string.message_connect_finish_description) {
                    @Override
                    public void onPositiveButton() {
                        // cancel process and finish activity
                        System.exit(-1);
                    }

                    @Override
                    public void onNegativeButton() {
                        // do nothing
                    }
                };
                // RESULT_UPDATE tells whichever screen started this one that the data may have
                // changed.
                setResult(CommonDefine.RESULT_UPDATE);
                // The newest weight is copied into the settings only when the database holds at
                // least one weight.
                WeightData weight = mWeightAcc.getLatestWeight();
                if (weight != null) {
                    mSettings.setWeight(weight.getWeight());
                }
            } else if (state == 3) {
                // 同期エラーの場合は、フラグをOffに展開
                showProgress(false);
                new MessageDialog(self, 2,
                        0,
                        R.string.message_connect_on_title,
                        R.string.message_connect_error_description) {
                    @Override
                    public void onPositiveButton() {
                        // do nothing
                    }

                    @Override
                    public void onNegativeButton() {
                        // do nothing
                    }
                };
                // On error only the checkbox is cleared, and RESULT_UPDATE is still set for the
                // caller.
                mPrefUseSync.setChecked(false);
                setResult(CommonDefine.RESULT_UPDATE);
            }
        }
    }
}
