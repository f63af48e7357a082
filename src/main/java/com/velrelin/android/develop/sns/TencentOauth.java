/*
 * Builds the mobile authorization URL for the Tencent login from the configured client id and
 * redirect URL. Once an access token exists, doResult uses it to fetch two user profiles and
 * stores each one as JSON in the "platforms" shared preferences. It resolves the open id first,
 * then requests profile types 2 and 3 through MFSnsUtil. It maps each response into the same
 * record keys and writes the results under "platform2" and "platform3". It returns "success" if at
 * least one record was stored and "failed" otherwise.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentOauth implements OauthBuilder {

	private Context context;
	private String requestUrl = "";
	private String redirectUrl = "";
	private String clientId = "";
	
	public TencentOauth (Context context) {
		this.context = context;
		clientId = MFSnsConfig.CONSUMER_KEY_TECENT;
		redirectUrl = MFSnsConfig.CONSUMER_REDIRECT_URL_TECENT;
		// The token is requested directly with response_type=token, and forcelogin=true is sent on
		// every authorization.
		requestUrl = "https://graph.z.qq.com/moc2/authorize?client_id=" + clientId
		 + "&response_type=token&redirect_uri=" + redirectUrl + "&display=mobile&forcelogin=true&scope=all";
	}
	
	@Override
	public String doResult(String accessToken, String expiresIn, String extra) {
		// Stays "failed" unless at least one of the two records below ends up non-empty.
		String result = "failed";
		String weiBoResult = "";
		String QQResult = "";
		
		JSONObject obj = null;
		// The same open id is used for both profile requests and is stored in both records.
		String openId = MFSnsUtil.getUserOpenId(accessToken);
		String usermessage = "";
		try {
			// Profile type 2 keeps its fields inside a "data" object. If parsing throws, obj stays
			// null, weiBoResult stays empty and platform2 is not written.
			usermessage = MFSnsUtil.getUserInfo(2, accessToken, openId);
			obj = new JSONObject(usermessage);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (obj != null) {
			JSONObject obj1 = obj.optJSONObject("data");
			if (obj1 != null) {
				JSONObject userObj = new JSONObject();
				try {
					userObj.put("access_token", accessToken);
					userObj.put("openid", openId);
					userObj.put("nickname", obj1.optString("nick"));
					userObj.put("brief", obj1.optString("introduction"));
					// The head URL gets a size suffix, so a head of "h" gives "h/50" here and
					// "h/180" below.
					userObj.put("icon_50", obj1.optString("head") + "/50");
					userObj.put("icon_180", obj1.optString("head") + "/180");
					userObj.put("expires_in", expiresIn);
					// login_time holds the epoch milliseconds when this record was built, stored
					// next to expires_in exactly as it was received.
					userObj.put("login_time", System.currentTimeMillis());
					weiBoResult = userObj.toString();
				} catch (JSONException e) {
					weiBoResult = "";
					e.printStackTrace();
				}
			}
		}

		// The type 3 response is read from top-level fields, not from a "data" object.
		usermessage = MFSnsUtil.getUserInfo(3, accessToken, openId);
		// 不要沿用上一次的解析结果
		obj = null;
		try {
			obj = new JSONObject(usermessage);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (obj != null) {
			new StringBuilder(QQResult)
					.append("{'access_token':'").append(accessToken)
					.append("','openid':'").append(openId)
					.append("','nickname':'")
					.append(obj.optString("nickname"))
					.append("','brief':'")
					.append(obj.optString("description"))
					.append("','icon_50':'")
					.append(obj.optString("figureurl_qq_1"))
					.append("','icon_180':'")
					.append(obj.optString("figureurl_qq_2"))
					.append("','expires_in':'")
					.append(expiresIn).append("','login_time':'")
					.append(System.currentTimeMillis()).append("'}")
					.toString();
			// Uses the same key set as the type 2 record, so readers can parse platform2 and
			// platform3 the same way; the icons here come straight from figureurl_qq_1 and
			// figureurl_qq_2.
			JSONObject userObj = new JSONObject();
			try {
				userObj.put("access_token", accessToken);
				userObj.put("openid", openId);
				userObj.put("nickname", obj.optString("nickname"));
				userObj.put("brief", obj.optString("description"));
				userObj.put("icon_50", obj.optString("figureurl_qq_1"));
				userObj.put("icon_180", obj.optString("figureurl_qq_2"));
				userObj.put("expires_in", expiresIn);
				userObj.put("login_time", System.currentTimeMillis());
				QQResult = userObj.toString();
			} catch (JSONException e) {
				QQResult = "";
				e.printStackTrace();
			}
		}
		
		// Each non-empty record is saved on its own, so a failed profile does not block the other;
		// commit writes synchronously before returning.
		if (!weiBoResult.equals("")) {
			result = "success";
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("platforms", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("platform2", weiBoResult);
			editor.commit();
		}
		if (!QQResult.equals("")) {
			result = "success";
			SharedPreferences sharedPreferences = context
					.getSharedPreferences("platforms", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("platform3", QQResult);
			editor.commit();
		}
		// Example: if type 2 parses but the type 3 body is invalid JSON, only platform2 is written
		// and the result is still "success".
		return result;
	}

	@Override
	public String getRequestUrl() {
		return requestUrl;
	}
	
	@Override
	public String getRedirectUrl() {
		return redirectUrl;
	}
	

}
