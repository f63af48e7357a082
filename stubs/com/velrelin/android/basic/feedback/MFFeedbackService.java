/*
 * Stand-in for the maker's feedback SDK (com.velrelin.android.basic.feedback), which is not
 * served: posts the feedback as a form to the SDK's feedback server on a thread of its own.
 */
package com.velrelin.android.basic.feedback;

import android.content.Context;

import com.velrelin.android.basic.Mofang;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MFFeedbackService {

    static final String FEEDBACK_URL = "http://feedback.velrelin.example/feedback";

    public static void submit(Context context, final MFFeedback feedback, final MFFeedbackSubmitListener listener) {
        final String devId = Mofang.getDevId(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    String form = "content=" + URLEncoder.encode(feedback.getFeedback(), "UTF-8")
                            + "&contact=" + URLEncoder.encode(feedback.getUserInfo() == null ? "" : feedback.getUserInfo(), "UTF-8")
                            + "&userType=" + feedback.getUserType() + "&devId=" + devId;
                    HttpURLConnection conn = (HttpURLConnection) new URL(FEEDBACK_URL).openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    ok = conn.getResponseCode() == 200;
                    conn.disconnect();
                } catch (IOException e) {
                    ok = false;
                }
                if (ok) {
                    listener.onSubmitSucceeded(feedback);
                } else {
                    listener.onSubmitFailed();
                }
            }
        }).start();
    }
}
