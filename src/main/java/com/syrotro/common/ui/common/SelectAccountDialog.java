/*
 * Two-step account picker. create reads the Google-type accounts from AccountManager and builds a
 * single-choice dialog with the current account checked, and show then displays it. create must
 * run before show, because mDialog stays null until then. Picking a row passes the chosen name to
 * the listener and dismisses the dialog.
 */
package com.syrotro.common.ui.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syrotro.bodyrecorder.R;

/**
 * Single-choice list of the device's Google accounts. A tap reports the account name and closes
 * the dialog.
 */
public class SelectAccountDialog {
    private static final String TAG = SelectAccountDialog.class.getSimpleName();

    private final Context mContext;
    private final OnAccountSelectedListener mListener;
    private AlertDialog mDialog;

    public interface OnAccountSelectedListener {
        public void onAccountSelected(String accountName);
    }

    public SelectAccountDialog(Context context, OnAccountSelectedListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * ダイアログを生成する
     * @param currentAccount 現在選択されているアカウント
     */
    public void create(String currentAccount) {
        // With no Google account on the device the list is empty and no row is checked.
        Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
        final String[] names = new String[accounts.length];
        // -1 checks no row. This happens when currentAccount is null or not among the accounts. If
        // a name appears twice, its last match ends up checked.
        int checked = -1;
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
            if (names[i].equals(currentAccount)) {
                checked = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.preference_title_google_account);
        builder.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // names is captured as final, so which maps straight back to the name shown in
                // that row.
                mListener.onAccountSelected(names[which]);
                dialog.dismiss();
            }
        });
        mDialog = builder.create();
    }

    public void show() {
        mDialog.show();
    }
}
