package com.syrotro.common.oauth2;

/**
 * STAND-IN for Google's OAuth2 token endpoint (the web sign-in used below Android 4.0 only).
 * That sign-in service is not rebuilt here: every request answers with no token.
 */
public class OAuth2Handler {
    public static OAuth2ResponseData sendRequest(String clientId, String clientSecret,
            String grantType, String code, String refreshToken) {
        return new OAuth2ResponseData();
    }
}
