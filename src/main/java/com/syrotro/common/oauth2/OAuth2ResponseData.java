package com.syrotro.common.oauth2;

/**
 * STAND-IN for the answer of Google's OAuth2 token endpoint (see OAuth2Handler): it holds no token.
 */
public class OAuth2ResponseData {
    public String getAccessToken() {
        return null;
    }
}
