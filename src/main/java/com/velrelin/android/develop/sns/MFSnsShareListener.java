/*
 * Defines the callbacks that a share flow reports to: string result codes, success hooks for each
 * platform, a general failure hook that takes a code, and lifecycle hooks. Subclasses must
 * implement the abstract hooks, while the others default to doing nothing.
 */
package com.velrelin.android.develop.sns;

import android.content.Context;

/**
 * 分享结果的状态回调
 * 
 */
public abstract class MFSnsShareListener {

	/** 分享图片太大了 */
	public final static String SHARE_RESULT_IMAGE_TOO_LARGE = "mf_share_image_too_large";

	/** 分享图片类型错误了 */
	public final static String SHARE_RESULT_IMAGE_TYPE_ERROR = "mf_share_image_type_error";

	/** 分享失败，未知的原因 */
	public final static String SHARE_RESULT_FAILED = "mf_share_failed";

	/** 网络异常 */
	public final static String SHARE_RESULT_NET_ERROR = "mf_share_net_error";
	
	/** token无效 */
	public final static String SHARE_RESULT_TOKEN_INVALID = "mf_share_token_invalid";

	/** 重复的分享 */
	public final static String SHARE_RESULT_REPEAT = "mf_share_repeat";

	/** 超过发送限制 */
	public final static String SHARE_RESULT_OUT_SEND_LIMIT = "mf_share_out_send_limit";

	/** 文本太长了 */
	public final static String SHARE_RESULT_TEXT_TOO_LARGE = "mf_share_text_too_large";
	
	/** 分享成功 */
	public final static String SHARE_RESULT_SUCCESS = "mf_share_success";
	
	/**
	 * Optional hook with an empty body, so a subclass overrides it only when needed; onShareToqq
	 * and onLogin below work the same way.
	 */
	public void onScoreExplain(Context context) {
	}
	
	public void onShareToqq(Context context) {
	}
	
	public void onLogin(Context context) {
	}
	
	/**
	 * Abstract, so every concrete listener must supply it, like the platform success hooks that
	 * follow.
	 */
	public abstract void onTextSharedCopy(Context context);
	
	public abstract void onSinaSucceeded(Context context);
	
	public abstract void onRenrenSucceeded(Context context);
	
	//腾讯微博
	public abstract void onTencentWeiBoSucceeded(Context context);
	
	//腾讯空间
	public abstract void onTencentQzoneSucceeded(Context context);
	
	//没有安装微信
	public abstract void onWeiXinNoSupported(Context mContext, boolean isWeiXinFriends);
	
	//微信好友分享成功
	public abstract void onWeiXinFriendsSucceeded(Context mContext);
	
	//微信朋友圈分享成功
	public abstract void onWeiXinSucceeded(Context mContext);
	
	//腾讯qq
	public abstract void onTencentQQSucceeded(Context context);
	
	/**
	 * Empty default, so unlike onSucceeded below it need not be overridden.
	 */
	public void onSuccess(Context context) {
	}
	
	/**
	 * errorCode is a plain String, so a subclass should compare it with the SHARE_RESULT_*
	 * constants using equals rather than ==.
	 */
	public abstract void onFailed(Context context, String errorCode);
	
	/**
	 * No-op defaults for the selection pause and resume pair, whereas onResume and onPause below
	 * are abstract and must be implemented.
	 */
	public void onSelectedPause(Context context){
	};
	
	public void onSelectedResume(Context context){
	};

	public abstract void onResume(Context context);
	
	public abstract void onPause(Context context);

	/**
	 * 分享成功时回调此方法
	 * 
	 */
	public abstract void onSucceeded(Context context);

}
