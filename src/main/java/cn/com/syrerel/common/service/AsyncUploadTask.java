/*
 * Uploads one local image on a worker thread and reports each stage to an UploadListener handler
 * as Message codes defined in UploadService. run drives the flow: it posts a start message, calls
 * uploadPhoto, and then posts a success message carrying an UploadImage, or a server-failure
 * message, or nothing more when uploadPhoto has already reported that there is no network.
 * uploadPhoto re-encodes the file to JPEG with compressWithWidth and sends it as a multipart POST,
 * with the login session in a Cookie header. It posts progress percentages while the body is
 * written and takes the image URL from the JSON reply through getAlbumImgUrl. The msg field is
 * given a fresh Message before each send, because a sent Message belongs to the handler's queue.
 */
package cn.com.syrerel.common.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.util.Log;

import cn.com.syrerel.yimei.config.Config;
import cn.com.syrerel.yimei.config.Urls;
import cn.com.syrerel.yimei.model.UploadImage;
import cn.com.syrerel.yimei.utils.AccountUtils;
import cn.com.syrerel.yimei.utils.TextUtils;

import com.android.common.util.Logs;
import com.android.common.util.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance uploads one file; an executor calls run once on a pool thread, while the
 * listener's handler delivers the callbacks on its own looper thread.
 */
public class AsyncUploadTask implements Runnable {

    private Context context;
    private String TAG = getClass().getSimpleName();
    private String filePath;
    private UploadListener uploadListener;
    /**
     * Holds the latest outgoing message; run and the failure paths overwrite it, each time with a
     * newly obtained Message.
     */
    private Message msg = null;
    /**
     * Returned by uploadPhoto when offline; run compares against the same literal, so no second
     * failure message follows the network-exception one.
     */
    private static final String NOTNETWORK = "not network";
    private static final String UPLOAD_PHOTO_SUFFIX = ".jpg";

    public AsyncUploadTask(Context context, String filePath,
                           UploadListener uploadListener) {
        this.context = context;
        this.filePath = filePath;
        this.uploadListener = uploadListener;
    }

    @Override
    public void run() {
        // The start message goes out before any network work, so the listener gets onSingleStart
        // before any progress or result for this path.
        msg = uploadListener.obtainMessage();
        msg.obj = filePath;
        msg.what = UploadService.TYPE_SEND_SINGLE_START;
        uploadListener.sendMessage(msg);
        Logs.d(TAG, "相册图片file:" + filePath);
        String url = uploadPhoto(context, filePath);
        Logs.d(TAG, "相册图片   url:" + url);
        // A null URL covers an undecodable file, a non-200 status, any exception during the
        // request and a reply without a files array.
        if (TextUtils.isEmpty(url)) {
            // 上传失败，提示上传服务器异常
            msg = uploadListener.obtainMessage();
            msg.what = UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION;
            msg.obj = filePath;
            uploadListener.sendMessage(msg);
        } else if (!url.equals("not network")){
            // 上传成功
            UploadImage uploadImage = new UploadImage();
            // The success message pairs the local path with the server URL.
            uploadImage.setFilePath(filePath);
            uploadImage.setHttpPath(url);
            msg = uploadListener.obtainMessage();
            msg.obj = uploadImage;
            msg.what = UploadService.TYPE_SEND_SINGLE_SUCCESS;
            uploadListener.sendMessage(msg);
        }
    }
    /**
     * Alternative upload over HttpURLConnection that writes the multipart body by hand; unlike
     * uploadPhoto it adds a watermark parameter, skips the network check and posts its own
     * server-exception message from its catch block.
     */
    private String uploadPhotoWithoutCache(Context context, String picFilePath) {
        String resultUrl = null;
        String url = Urls.UPLOAD_TO_UPC;
        url += "?application=organ&command=70026&command=70027&keepSrc=yes&waterMark=/data/pc-config/upc/watermark/yingtaobang.png";
        // 随机字符串作为 multipart 分隔符
        final String BOUNDARY = UUID.randomUUID().toString();
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            /*************设置连接参数*************/
            // 设置连接超时为20秒
            conn.setReadTimeout(20 * 1000);
            conn.setConnectTimeout(20 * 1000);
            // 设置连接可读，可写
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // 设置不使用缓存
            conn.setUseCaches(false);
            // Chunked streaming sends the body in 1024-byte chunks without holding it all in
            // memory or needing a Content-Length first.
            conn.setChunkedStreamingMode(1024);
            // 传输是POST
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "utf-8");
            // 设置维持长连接
            conn.setRequestProperty("connection", "keep-alive");
            // 设置文件上传的MIME类型，记得加上boundary
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            /*************拼写请求参数**************/
            String sessionId = "";
            // When nobody is logged in, the Cookie is sent with an empty session value.
            if (AccountUtils.isLogin(context)) {
                sessionId = AccountUtils.getLoginAccount(context).getSessionId();
            }
            /*************拼写请求头*******************/
            conn.setRequestProperty("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
            /*************传送文件数据************/
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // 开始上传文件，写到服务器的输出流
            StringBuffer sb = new StringBuffer();
            // Multipart framing: a boundary line prefixed by two dashes, the part headers, then an
            // empty line before the raw JPEG bytes; the filename is the current Date's toString
            // plus .jpg.
            sb.append("--").append(BOUNDARY).append("\r\n");
            sb.append("Content-Disposition:form-data; name=\"file\"; filename=\""
                    + new Date() + UPLOAD_PHOTO_SUFFIX + "\"\r\n");
            sb.append("Content-Type:image/pjpeg\r\n");
            sb.append("\r\n");
            dos.write(sb.toString().getBytes());
            // A null result (empty path or undecodable file) makes the ByteArrayInputStream
            // constructor throw, and control goes to the catch block below.
            byte[] original = compressWithWidth(picFilePath, 700);
            ByteArrayInputStream bs = new ByteArrayInputStream(original);
            byte[] buffer = new byte[1024];
            int len;
            int curLen = 0;
            while ((len = bs.read(buffer)) != -1) {
                curLen += len;
                dos.write(buffer, 0, len);
                Message msg = uploadListener.obtainMessage();
                msg.obj = picFilePath;
                msg.what = UploadService.TYPE_SEND_SINGLE_PROGRESS;
                // Percent of image bytes written so far; e.g. a 3000-byte image read in 1024-byte
                // chunks gives 34, 68, then 100. An empty array ends the loop at once, so no
                // division by zero occurs.
                msg.arg1 = curLen * 100 / original.length;
                uploadListener.sendMessage(msg);
            }
            bs.close();
            // The CRLF ends the file part and the boundary with a trailing double dash closes the
            // body; without them the body is not a complete multipart message.
            dos.write("\r\n".getBytes());
            byte[] end_data = ("--" + BOUNDARY + "--" + "\r\n").getBytes();
            // 写上结尾标识
            dos.write(end_data);
            dos.flush();
            // 得到响应码
            int res = conn.getResponseCode();
            Log.e(TAG, "response code:" + res);
            if (res == 200) {
                Log.e(TAG, "request success");
                InputStream input = conn.getInputStream();
                StringBuffer sb1 = new StringBuffer();
                int ss;
                // Each byte is appended as one char, with no charset decoding.
                while ((ss = input.read()) != -1) {
                    sb1.append((char) ss);
                }
                resultUrl = getAlbumImgUrl((sb1.toString()));
                Logs.d(TAG, "album fit url: " + resultUrl);
            } else {
                Log.e(TAG, "request error");
            }
        } catch (Exception e) {
            // Any failure here posts its own server-exception message and the method returns null.
            e.printStackTrace();
            msg = uploadListener.obtainMessage();
            msg.what = UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION;
            msg.obj = picFilePath;
            uploadListener.sendMessage(msg);
        }
        return resultUrl;
    }

    /**
     * Returns NOTNETWORK when offline, null on any failure, and otherwise the URL chosen by
     * getAlbumImgUrl; run picks its message from these three outcomes.
     */
    private String uploadPhoto(Context context, String picFilePath) {
        String resultUrl = null;
        String url = Urls.UPLOAD_TO_UPC;
        url += "?application=organ&command=70026&command=70027&keepSrc=yes";
        // Offline: report the network failure at once and return the sentinel without building a
        // request.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            msg = Message.obtain();
            msg.what = UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION;
            msg.obj = picFilePath;
            uploadListener.sendMessage(msg);
            resultUrl = NOTNETWORK;
        } else {
            String sessionId = "";
            if (AccountUtils.isLogin(context)) {
                sessionId = AccountUtils.getLoginAccount(context).getSessionId();
            }
            Logs.d(TAG, "sessionId present: " + !TextUtils.isEmpty(sessionId));
            HttpPost post = new HttpPost(url);
            final byte[] bytes = compressWithWidth(picFilePath, 700);
            // An empty path or an undecodable file stops here with null, before any request is
            // built.
            if (bytes == null) return null;
            final CustomMultipartEntity entity = new CustomMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null,
                    Charset.forName(HTTP.UTF_8), null);
            ByteArrayInputStream bs = new ByteArrayInputStream(bytes);
            InputStreamBody inputStreamBody = new InputStreamBody(bs,
                    "image/pjpeg", new Date() + UPLOAD_PHOTO_SUFFIX) {
                @Override
                public long getContentLength() {
                    return bytes.length;
                }
            };
            entity.addPart("file", inputStreamBody);
            // Read after addPart so it includes the file part; it is the denominator for every
            // progress percentage.
            long titleSize = entity.getContentLength();
            final long finalTitleSize = titleSize;
            CustomMultipartEntity.ProgressListener progressListener = new CustomMultipartEntity.ProgressListener() {
                @Override
                public void transferred(long num) {
                    Message msg = uploadListener.obtainMessage();
                    msg.obj = picFilePath;
                    msg.what = UploadService.TYPE_SEND_SINGLE_PROGRESS;
                    // 100L keeps the product in long before dividing; e.g. num 5120 of a
                    // 10240-byte total gives arg1 50.
                    msg.arg1 = (int) (100L * num / finalTitleSize);
                    uploadListener.sendMessage(msg);
                }
            };
            entity.setProgressListener(progressListener);
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // The connect and read timeouts are both 20 seconds, the same as in the
            // HttpURLConnection path.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
            httpclient.getParams().setParameter(CoreConnectionPNames.TCP_NODELAY, true);
            httpclient.getParams().setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 1024);
            post.addHeader("Cookie", Config.COMMON_SESSION_ID + "=" + sessionId);
            post.setEntity(entity);
            try {
                HttpResponse response = httpclient.execute(post);
                int stateCode = response.getStatusLine().getStatusCode();
                if (stateCode == HttpStatus.SC_OK) {
                    HttpEntity result = response.getEntity();
                    resultUrl = getAlbumImgUrl(EntityUtils.toString(result, "utf-8"));
                    Logs.d(TAG, "album fit url: " + resultUrl);
                    // Aborting after the reply has been read releases the connection held by this
                    // one-off client.
                    post.abort();
                } else {
                    // Throwing sends any non-200 status through the same catch as network errors.
                    throw new IllegalStateException("SERVER REQUEST ERROR!!!");
                }
            } catch (Exception e) {
                // resultUrl stays null, and run() reports the failure once.
                e.printStackTrace();
    }
}
return resultUrl;
}

    /**
     * 图片按宽度等比缩放
     *
     * @param bitmap 原图片
     * @param dsWidth 目标宽度
     * @return 压缩后的图片
     */
    public static Bitmap compressWithWidth(Bitmap bitmap, int dsWidth) {
        Bitmap resizeBitmap = null;
        if (bitmap != null) {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            float scaleWidth = bmpWidth;
            float scaleHeight = bmpHeight;
            // Only images wider than dsWidth shrink, with one factor for both axes to keep the
            // aspect ratio; e.g. 1400x1000 with dsWidth 700 gives 0.5 and a 700x500 result.
            // scaleWidth is a float, so this is not integer division. A null input gives null.
            if (bmpWidth > dsWidth) {
                scaleWidth = dsWidth / scaleWidth;
                scaleHeight = scaleWidth;
            } else {
                scaleWidth = 1f;
                scaleHeight = 1f;
            }
            // 创建操作图片用的matrix对象
            Matrix matrix = new Matrix();
            // 缩放图片动作
            matrix.postScale(scaleWidth, scaleHeight);
            // 创建新的图片
            resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
                    bmpHeight, matrix, false);
            // 释放原始图片
            if (bitmap != resizeBitmap) {
                // createBitmap can return the source itself when nothing changes, so recycling is
                // skipped in that case to keep the returned bitmap usable.
                bitmap.recycle();
            }
        }
        return resizeBitmap;
    }

    /**
     * 图片以JPEG(质量70)重新压缩
     *
     * @param filePath 图片文件路径
     * @param imageSize 未使用
     * @return 压缩后的图片的字节数组
     */
    public static byte[] compressWithWidth(String filePath, int imageSize) {
        byte[] b = null;
        if (!TextUtils.isEmpty(filePath)) {
            // The file is decoded at full size and only re-encoded at JPEG quality 70, so the
            // pixel dimensions stay those of the file; an empty path or an undecodable file
            // returns null.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                b = baos.toByteArray();
            }
            // The bitmap is freed right after encoding because only the bytes are returned.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return b;
    }

    /**
     * Prefers the first files entry whose isorg is 1, otherwise falls back to the last entry's
     * url; e.g. [{url:a},{url:b}] gives b, and [{url:a,isorg:1},{url:b}] gives a.
     */
    private String getAlbumImgUrl(String content) {
        try {
            JSONObject json = new JSONObject(content);
            Logs.i(TAG, "result: " + json);
            JSONArray files = json.getJSONArray("files");
            JSONObject obj = null;
            for (int i = 0; i < files.length(); i++) {
                obj = files.getJSONObject(i);
                if (obj.optInt("isorg") == 1) {
                    return obj.optString("url");
                }
            }
            // An empty files array leaves obj null and gives null, as does a missing files key or
            // malformed JSON through the catch.
            if (obj != null) {
                return obj.optString("url");
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

}
