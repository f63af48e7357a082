/*
 * Stand-in for the maker's sign-in and share SDK (com.velrelin.android.develop.sns), which is
 * not served: a platform's web sign-in, as the app's TencentOauth implements it.
 */
package com.velrelin.android.develop.sns;

public interface OauthBuilder {

    String doResult(String accessToken, String expiresIn, String extra);

    String getRequestUrl();

    String getRedirectUrl();
}
