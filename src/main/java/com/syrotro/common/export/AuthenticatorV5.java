package com.syrotro.common.export;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import com.syrotro.common.utils.Log;

import java.io.IOException;

/**
 * Gets tokens of a Google account from the AccountManager.
 */
public class AuthenticatorV5 extends AuthenticatorBase {
    private static final String ACCOUNT_TYPE = "com.google";

    private final AccountManager mAccountManager;

    public AuthenticatorV5(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    /**
     * Asks for the token without blocking; the listener hears the token, or the cancel, on the
     * main thread.
     */
    public void getAuthToken(String accountName, final String service, String tokenType) {
        Account account = new Account(accountName, ACCOUNT_TYPE);
        mAccountManager.getAuthToken(account, tokenType, null, true, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                String token = null;
                try {
                    token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                } catch (Exception e) {
                    Log.w("DietCommon", "getAuthToken failed", e);
                }
                if (token != null) {
                    mListener.onGotToken(token);
                } else {
                    mListener.onOperationCanceled(service);
                }
            }
        }, null);
    }

    /**
     * Drops the token from the AccountManager's cache, so the next request gets a new one.
     */
    public void refreshToken(String token) {
        mAccountManager.invalidateAuthToken(ACCOUNT_TYPE, token);
    }

    public String blockingGetAuthToken(String accountName, String service, String tokenType)
        throws AuthenticatorException, IOException, OperationCanceledException {
        return mAccountManager.blockingGetAuthToken(new Account(accountName, ACCOUNT_TYPE), tokenType, true);
    }
}
