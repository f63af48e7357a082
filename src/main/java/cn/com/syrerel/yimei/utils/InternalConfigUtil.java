/*
 * Caches JSON fetched from a URL in the app's internal files directory and reads it back, falling
 * back to a bundled asset of the same name. loadDataSaveToLocal sends the GET, and onSuccessed
 * classifies the body with getJsonType and writes it with saveJsonObjectToLocal or
 * saveJsonArrayToLocal. Every failure path goes through saveFailure. Readers use getStringByFile,
 * which treats a missing or empty internal file as absent and reads the asset instead, so after a
 * failed download callers get the bundled copy. All files live at getFilesDir()/fileName, and each
 * write replaces the whole file.
 */
package cn.com.syrerel.yimei.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.android.common.framework.http.client.AsyncHttpClient;
import com.android.common.framework.http.client.AsyncHttpResponseHandler;
import com.android.common.framework.http.client.CacheParams;
import com.android.common.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取内置文本文件（JSON格式）
 */
public class InternalConfigUtil {


    /**
     * 将接口返回的数据写入本地
     * @param mcontext 上下文
     * @param url 加载url
     * @param fileName 将要被写入本地的名称
     */
    public static void loadDataSaveToLocal(final Context mcontext,final String url,final String fileName){
        CacheParams cacheParams = new CacheParams(2,true);
        AsyncHttpClient.getHttpClientInstance();
        // A successful body goes to onSuccessed. Any request failure goes to saveFailure, which
        // makes sure the target file exists.
        AsyncHttpClient.getHttpClientAndFixedThreadPool(1).get(mcontext,url,cacheParams,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content) {
                onSuccessed(mcontext,content, fileName);
            }
            @Override
            public void onFailure(Throwable error, String content) {
                saveFailure(mcontext, fileName);
            }


        });


    }

    private static void onSuccessed(Context mcontext, String content, String fileName) {
        // The type is decided from the first non-blank character only, then the body is parsed. A
        // body that starts with { but is not valid JSON raises JSONException and is routed to
        // saveFailure.
        JSON_TYPE jsonType = getJsonType(content);
        switch (jsonType) {
            case JSON_OBJECT://返回对象
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject != null) {
                        try {
                            saveJsonObjectToLocal(mcontext, jsonObject, fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    saveFailure(mcontext, fileName);
                }
                break;
            case JSON_ARRAY://返回集合
                try {
                    JSONArray jsonArray = new JSONArray(content);
                    if (jsonArray != null) {
                        try {
                            saveJsonArrayToLocal(mcontext, jsonArray, fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    saveFailure(mcontext, fileName);
                }
                break;

            // Covers null, blank, or text not starting with { or [, such as "ok".
            case JSON_ERROR:
                saveFailure(mcontext, fileName);
                break;
            default:
                break;

        }
    }

    /**
     * Passing a null object creates the file if it is absent but writes nothing. Existing cached
     * content is kept, and a newly created file stays empty, which getStringByFile treats as
     * absent.
     */
    private static void saveFailure(Context mcontext, String fileName) {
        try {
            saveJsonObjectToLocal(mcontext, null, fileName);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 将json对象存储到内部存储文件
     * @param jsonObject 将要存储的json
     * @param fileName 文件名称
     * @throws IOException
     */
    public static void saveJsonObjectToLocal(Context mcontext, JSONObject jsonObject, String fileName) throws IOException {
        // With a null context nothing happens and no exception is thrown.
        if(mcontext == null)
            return;
        File file = new File(mcontext.getFilesDir().getPath().toString()+ File.separator+fileName);
        if(!file.exists())
            file.createNewFile();
        // Text is written only for a non-null object. Opening with append set to false truncates
        // the file first, then the UTF-8 text is written.
        if(jsonObject != null){
            FileOutputStream fos = new FileOutputStream(file,false);
            String info = jsonObject.toString();
            fos.write((""+info).getBytes("UTF-8"));
            fos.close();
        }


    }

    /**
     * 将String保存到内部存储
     * @param mcontext
     * @param content
     * @param fileName
     * @throws IOException
     */
    public static void saveStringToLocal(Context mcontext,String content,String fileName) throws IOException {
        // Follows the same rules for a raw string: null content leaves the file as it is, while ""
        // truncates it to empty.
        if(mcontext == null)
            return;
        File file = new File(mcontext.getFilesDir().getPath().toString()+ File.separator+fileName);
        if(!file.exists())
            file.createNewFile();
        if(content != null){
            FileOutputStream fos = new FileOutputStream(file,false);
            String info = content;
            fos.write((""+info).getBytes("UTF-8"));
            fos.close();
        }
    }

    /**
     * 将jsonArray对象存储到内部存储文件，覆盖写入，如果需要追加写入，还需要将原有数据读出来和新数据一起写入，此方法暂不提供
     * @param jsonArray 将要存储的json
     * @param fileName 文件名称
     * @throws IOException
     */
    public static void saveJsonArrayToLocal(Context mcontext,JSONArray jsonArray, String fileName) throws IOException {
        if(mcontext == null)
            return;
        File file = new File(mcontext.getFilesDir().getPath().toString()+ File.separator+fileName);
        if(!file.exists())
            file.createNewFile();
        if(jsonArray != null){
            FileOutputStream fos = new FileOutputStream(file,false);
            String info = jsonArray.toString();
            fos.write((""+info).getBytes("UTF-8"));
            fos.close();
        }

    }
    /**
     * 读取存储在内部存储中的数据文件
     * @param fileName 文件名称
     * @return
     * @throws IOException
     */
    public static JSONObject getJsonObjectByFile(Context mcontext ,String fileName) throws IOException {
        if(mcontext == null || fileName == null)
            return null;
        // getStringByFile already falls back to the asset when the internal file is missing or
        // empty.
        String jsonString = getStringByFile(mcontext, fileName);
        JSONObject jsonObject = null;
        if(jsonString != null && !"".equals(jsonString)){
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                // When the cached text is not a valid JSON object, for example an array saved by
                // saveJsonArrayToLocal, the method retries with the asset of the same name. If
                // that also fails to parse, null is returned; if there is no such asset, open
                // throws IOException.
                e.printStackTrace();
                AssetManager assetManager = mcontext.getResources().getAssets();
                InputStream inputStream = assetManager.open(fileName);
                String str = FileUtils.readTextInputStream(inputStream);
                try {
                    jsonObject = new JSONObject(str);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

    /**
     * 解析assets下的json文件，必定走asset目录，没有容错功能
     *
     * @param mcontext
     * @param fileName
     * @return
     * @throws IOException
     */
    public static JSONObject getJsonObjectByAssetFile(Context mcontext, String fileName) throws IOException {
        // Reads only the asset. Empty asset text, or text that is not a JSON object, gives null.
        if (mcontext == null || fileName == null)
            return null;
        JSONObject jsonObject = null;

        AssetManager assetManager = mcontext.getResources().getAssets();
        InputStream inputStream = assetManager.open(fileName);
        String str = FileUtils.readTextInputStream(inputStream);
        if (str != null && !"".equals(str)) {
            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return jsonObject;
    }

    /**
     * Skips the asset retry on a parse failure. However, getStringByFile still falls back to the
     * asset when the internal file is missing or empty.
     */
    public static JSONObject getJsonObjectByFileNoAsset(Context mcontext ,String fileName) throws IOException {
        if(mcontext == null || fileName == null)
            return null;
        String jsonString = getStringByFile(mcontext, fileName);
        JSONObject jsonObject = null;
        if(jsonString != null && !"".equals(jsonString)){
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 读取存储在内部存储中的数据文件，内部文件为空时读取assets中的同名文件
     * @param fileName 文件名称
     * @return String
     * @throws IOException
     */
    public static String getStringByFile(Context mcontext,String fileName) throws IOException {
        if(mcontext == null || fileName == null)
            return null;
        File file = new File(mcontext.getFilesDir().getPath().toString()+ File.separator + fileName);
        String jsonString = null;
        // isFile is false for a missing path or a directory, and either case leads to the asset
        // read below.
        if(file != null && file.isFile()){
            jsonString = FileUtils.readTextFile(file);
        }
        if(jsonString == null || "".equals(jsonString)){
            AssetManager assetManager = mcontext.getResources().getAssets();
            // An IOException from opening a missing asset propagates to the caller.
            InputStream inputStream = assetManager.open(fileName);
            jsonString = FileUtils.readTextInputStream(inputStream);
        }
        return jsonString;
    }


    /**
     * 判断json字符串是对象还是集合
     *
     * @param jsonString 待判断的json字符串
     * @return 对象、集合或错误类型
     */
    public static JSON_TYPE getJsonType(String jsonString){
        JSON_TYPE jsonType;
        // For example, "  [1,2] " trims to start with '[' and gives JSON_ARRAY, while null, "" or
        // whitespace gives JSON_ERROR.
        if (jsonString == null || jsonString.trim().length() == 0) {
            jsonType = JSON_TYPE.JSON_ERROR;
        } else {
            // Only the first character is checked here; the rest of the content is not validated.
            char[] jsonChars = jsonString.trim().substring(0, 1).toCharArray();
            char firstChar = jsonChars[0];
            if (firstChar == '{') {
                jsonType = JSON_TYPE.JSON_OBJECT;
            } else if (firstChar == '[') {
                jsonType = JSON_TYPE.JSON_ARRAY;
            } else{
                jsonType =  JSON_TYPE.JSON_ERROR;
            }
        }
        return jsonType;

    }
    public enum JSON_TYPE{
        JSON_OBJECT,
        JSON_ARRAY,
        JSON_ERROR
    }

}
