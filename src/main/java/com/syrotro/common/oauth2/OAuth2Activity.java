package com.syrotro.common.oauth2;

import android.app.Activity;
import android.os.Bundle;

/**
 * STAND-IN for Google's OAuth2 web sign-in screen (used below Android 4.0 only). That sign-in
 * service is not rebuilt here: the screen finishes at once with RESULT_CANCELED.
 */
public class OAuth2Activity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
