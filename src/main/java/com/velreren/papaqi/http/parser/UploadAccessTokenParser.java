/*
 * Reads an upload access token response into an UploadAccessTokenEntity and logs each field at
 * debug level, with both tokens masked. An entity is always returned; for null content its fields
 * stay unset.
 */
package com.velreren.papaqi.http.parser;

import com.velreren.papaqi.http.entity.UploadAccessTokenEntity;
import com.velreren.papaqi.utils.AppLogger;
import com.velreren.papaqi.utils.JsonUtils;

import org.json.JSONObject;

public class UploadAccessTokenParser extends BaseParser {

	@Override
	public Object parseBody(final JSONObject content) {
		return parseUploadToken(content);
	}
	
	public UploadAccessTokenEntity parseUploadToken(final JSONObject content){
		
		UploadAccessTokenEntity uploadAccessTokenEntity = new UploadAccessTokenEntity();
		if(content != null){
			// Missing keys default to the empty string, so the token fields are not null whenever
			// content is present.
			String accessToken = JsonUtils.getString(content, "access_token","");
			AppLogger.logDebug("UploadAccessTokenParser", "UploadAccessTokenParser accesstoken = "+mask(accessToken));
			// The expiry is kept as the raw string and is not converted to a number.
			String timeSeconds = JsonUtils.getString(content, "expires_in","");
			AppLogger.logDebug("UploadAccessTokenParser", "UploadAccessTokenParser ExpireTime = "+timeSeconds);
			String refreshToken = JsonUtils.getString(content, "refresh_token","");
			AppLogger.logDebug("UploadAccessTokenParser", "UploadAccessTokenParser refreshToken = "+mask(refreshToken));
			uploadAccessTokenEntity.setAccessToken(accessToken);
			uploadAccessTokenEntity.setExpireIn(timeSeconds);
			uploadAccessTokenEntity.setRefreshToken(refreshToken);
		}
		
		return uploadAccessTokenEntity;
	}

	// Tokens are not written to the log in clear text
	private static String mask(String token) {
		// Null and empty tokens are logged unchanged, so the log still shows whether a token
		// arrived; any other value prints as three asterisks.
		return token == null || token.length() == 0 ? token : "***";
	}

}
