/*
 * Holds an upload access token with its expiry and refresh token, all kept as unparsed strings.
 * Only the access token has a getter.
 */
package com.velreren.papaqi.http.entity;

public class UploadAccessTokenEntity {

    private String accessToken;

    private String expireIn;

    private String refreshToken;

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setExpireIn(String expireIn) {
        this.expireIn = expireIn;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        // The labels use m-prefixed names rather than the field names.
        return "UploadAccessTokenEntity{" +
                "mAccessToken='" + accessToken + '\'' +
                ", mExpireIn='" + expireIn + '\'' +
                ", mRefreshToken='" + refreshToken + '\'' +
                '}';
    }
}
