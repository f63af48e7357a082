package cn.com.syrerel.yimei.json.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.syrerel.common.okhttp.HttpManager;

/**
 * Moves HttpManager callbacks onto the thread that built this object when it has a Looper (else
 * runs them on the calling thread), then hands them to onSuccess or onException.
 */
public abstract class OKHttpResponseHandler implements HttpManager.RequestCallBack {
    protected static final int SUCCESS_MESSAGE = 0;

    protected static final int FAILURE_MESSAGE = 1;

    private Handler handler;

    public abstract void onSuccess(HttpManager.PCResponse response);

    public abstract void onException(Exception error);

    public OKHttpResponseHandler(Context context) {//待优化预留context参数
        // Set up a handler to post events back to the correct thread if
        // possible
        if (Looper.myLooper() != null) {
            // Bound to the constructing thread's Looper, so both abstract callbacks run there. On
            // a thread without a Looper, handler stays null.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    OKHttpResponseHandler.this.handleMessage(msg);
                }
            };
        }
    }

    private void handleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS_MESSAGE:
                onSuccess((HttpManager.PCResponse) msg.obj);
                break;
            case FAILURE_MESSAGE:
                onException((Exception) msg.obj);
            default:
                break;
        }
    }

    @Override
    public void onFailure(Exception error) {
        // The exception rides in obj and is cast back in handleMessage. The what code picks the
        // branch.
        Message message = Message.obtain();
        message.what = FAILURE_MESSAGE;
        message.obj = error;
        if (handler != null) handler.sendMessage(message); else handleMessage(message);
    }

    @Override
    public void onResponse(HttpManager.PCResponse response) {
        Message message = Message.obtain();
        message.what = SUCCESS_MESSAGE;
        message.obj = response;
        if (handler != null) handler.sendMessage(message); else handleMessage(message);
    }
}
