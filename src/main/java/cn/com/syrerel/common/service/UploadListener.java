/*
 * Turns the Message codes posted by AsyncUploadTask and UploadService into typed callbacks, which
 * run on the thread of the handler's looper. Subclasses implement the abstract callbacks;
 * onProgress and onFailure default to doing nothing.
 */
package cn.com.syrerel.common.service;

import android.os.Handler;
import android.os.Message;

import cn.com.syrerel.yimei.model.UploadImage;

import java.util.ArrayList;

public abstract class UploadListener extends Handler {

	// 检测相关
	public abstract void onStart(ArrayList<String> picFilePathList);

	public void onProgress(int progress) {
	};

	public abstract void onSuccess();

	public void onFailure(int resultCode, String resultMsg) {
	};

	// 相册:上传前检测
	public abstract void onSingleStart(String picFilePath);

	// 相册:上传进度
	public abstract void onSingleProgress(String picFilePath,int progress);

	// 相册:上传成功
	public abstract void onSingleSuccess(UploadImage uploadImage);

	// 相册:上传失败
	public abstract void onFail(int resultCode, String picFilePath);

    public abstract void onPermissionError(int resultCode, String picFilePath);
	/**
	 * 按消息类型分发回调
	 */
	@Override
	public void handleMessage(Message msg) {
		// Failure codes pass the path as String.valueOf(msg.obj), so a missing path arrives as
		// "null"; the not-login and missing-parameter codes pass an empty path.
		if (msg.what == UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION) {
			onFail(UploadService.TYPE_SENDFAIL_NETWORK_EXCEPTION, String.valueOf(msg.obj));
		} else if (msg.what == UploadService.TYPE_SENDFAIL_NOT_LOGIN) {
			onFail(UploadService.TYPE_SENDFAIL_NOT_LOGIN, "");
		}else if (msg.what == UploadService.TYPE_SENDFAIL_PARAMETER_LACK) {
			onFail(UploadService.TYPE_SENDFAIL_PARAMETER_LACK, "");
		} else if (msg.what == UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION){
			onFail(UploadService.TYPE_SENDFAIL_SERVER_EXCEPTION, String.valueOf(msg.obj));
		} else if (msg.what == UploadService.TYPE_SEND_START) {
			// The start payload must be the list of paths; any other type fails the cast.
			onStart((ArrayList) msg.obj);
		} else if (msg.what == UploadService.TYPE_SEND_SINGLE_START) {
			onSingleStart(String.valueOf(msg.obj));
		} else if (msg.what == UploadService.TYPE_SEND_PROGRESS) {
			onProgress(msg.arg1);
		} else if (msg.what == UploadService.TYPE_SEND_SINGLE_PROGRESS) {
			onSingleProgress(String.valueOf(msg.obj),msg.arg1);
		} else if (msg.what == UploadService.TYPE_SEND_SINGLE_SUCCESS) {
			onSingleSuccess((UploadImage)msg.obj);
		} else if (msg.what == UploadService.TYPE_SEND_SUCCESS) {
			onSuccess();
		} else if (msg.what == UploadService.TYPE_PERMISSION_ERROR) {
		    // The permission code travels in arg1 and becomes resultCode. Messages with any other
		    // what, such as TYPE_SENDING or TYPE_SEND_SINGLE_FAIL, match no branch and are
		    // dropped.
		    onPermissionError(msg.arg1, String.valueOf(msg.obj));
		}
	}
}
