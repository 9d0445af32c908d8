package com.syrotro.common.export;

/**
 * Base of the token getters: reports a token, or a cancel, to its listener.
 */
public abstract class AuthenticatorBase {
    protected GotTokenListener mListener;

    public void setOnGotTokenListener(GotTokenListener listener) {
        mListener = listener;
    }

    public interface GotTokenListener {
        void onGotToken(String token);
        void onOperationCanceled(String service);
    }
}
