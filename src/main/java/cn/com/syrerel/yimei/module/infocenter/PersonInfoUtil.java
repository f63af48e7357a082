/*
 * Uploads a new avatar image for the logged-in user as a multipart POST, authenticated by a
 * session cookie, and reports the server's retCode through UploadAvatarListener. The static flag
 * is set for files over 200 KB and causes one more empty POST to the same URL after a successful
 * upload; it is reset after each response.
 */
package cn.com.syrerel.yimei.module.infocenter;

import android.content.Context;
import android.widget.Toast;

import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.ToastUtils;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.RequestParams;
import com.android.common.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoUtil {

    public static abstract class UploadAvatarListener {

        public abstract void onSuccess(int code);

        public abstract void onFailure(int errorCode);
    }

    /**
     * Shared by all calls, so uploads that overlap see each other's large-file flag.
     */
    static boolean flag = false;

    public static void uploadUserAvatar(Context context, final File avatar, final UploadAvatarListener uploadListener) {

        // When not logged in, nothing is sent and neither listener method is called.
        boolean isLogin = AccountUtils.isLogin(context);
        if (isLogin) {
            String session_id = AccountUtils.getLoginAccount(context).getSessionId();
            RequestParams params = new RequestParams();
            // A missing or non-file avatar, or a null or empty session id, gives onFailure(404)
            // without a request.
            if (avatar != null && avatar.isFile() && null != session_id && !"".equals(session_id)) {
                ToastUtils.show(context, "上传头像中...", Toast.LENGTH_SHORT);

                // Size in whole KB by integer division: 204800 bytes gives 200 (no flag), 300000
                // bytes gives 292 (flag set).
                long size = avatar.length() / 1024;
                if (size > 200) {
                    flag = true;
                }

                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", Config.COMMON_SESSION_ID + "=" + session_id);

                try {
                    // If the file cannot be opened, the error is only logged and the request is
                    // still sent.
                    params.put("image", avatar);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                AsyncHttpClient.getHttpClientInstance().setTimeout(30 * 1000);
                AsyncHttpClient.getHttpClientInstance().post(Urls.ACCOUNT_UPLOAD_HEAR_URL, headers, params, null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            // A missing retCode reads as 0. Any code goes to onSuccess, but only 0
                            // deletes the local avatar file.
                            int code = json.optInt("retCode");
                            if (code == 0) {
                                if (flag) {
                                    AsyncHttpClient.getHttpClientInstance().post(Urls.ACCOUNT_UPLOAD_HEAR_URL, null, null);
                                }
                                FileUtils.delete(avatar);
                            }
                            uploadListener.onSuccess(code);
                            flag = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response body that is not valid JSON is reported as -1, like a
                            // network failure; in this case flag is not reset.
                            uploadListener.onFailure(-1);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        flag = false;
                        uploadListener.onFailure(-1);
                    }

                });

            } else {
                flag = false;
                uploadListener.onFailure(404);
            }
        }

    }

}
