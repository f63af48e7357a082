/*
 * Shows a share-target picker for the serialized share content passed in the Intent. Each button
 * leads to one target: the Sina or Tencent weibo upload screen, a WeChat chat or timeline, QQ
 * friends, or Qzone. onCreate reads the "content", "type" and "share1" extras, and a non-empty
 * share1 selects an alternate layout with login and score links that stays open after most shares.
 * initView binds reflection-resolved buttons to one click dispatcher and starts caching a remote
 * image, so WeChat can build its thumbnail from a local file. setShareListener is expected to run
 * before launch, because the copy, login, score and WeChat-missing paths call the static listener
 * directly.
 */
package com.velrelin.android.develop.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrelin.android.develop.sns.MFSnsAuthListener;
import com.velrelin.android.develop.sns.MFSnsConfig;
import com.velrelin.android.develop.sns.MFSnsSSOLogin;
import com.velrelin.android.develop.sns.MFSnsShareContent;
import com.velrelin.android.develop.sns.MFSnsShareListener;
import com.velrelin.android.develop.sns.MFSnsUser;
import com.velrelin.android.develop.sns.MFSnsUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class MFSnsSelectPlatformActivity extends Activity{
	private  Button back_btn;
	private  TextView login_tv;
	private  TextView score_tv;
	/**
	 * When this is non-empty, the screen uses the alternate layout and stays open after copy, QQ,
	 * WeChat and weibo shares instead of closing.
	 */
	private String share1;
	private  TextView goscore_tv;
	/** 腾讯微博按钮 */
	private Button QQWeiBoBtn;
	/** 微信朋友圈按钮 */
	private Button webChatFriendsBtn;
	/** 微信按钮 */
	private Button webChatBtn;
	/** 新浪按钮 */
	private Button sinaBtn;
	/** QQ空间按钮 */
	private Button QzoneBtn;
	/** QQFriends按钮 */
	private Button QQBtn;
	/** 复制按钮 */
	private Button copyBtn;
	/** 取消按钮 */
	private Button cancleBtn;
	/** 最顶层布局 */
	private LinearLayout topLayout;
	/** 邀请好友 */
	private LinearLayout inventfrend_11;
	private ImageView iv_erweima;

	private MFSnsShareContent contentMessage = null;
	/**
	 * Static, so it is shared by every instance of this screen; the weibo paths also hand it to
	 * MFSnsUploadActivity.
	 */
	private static MFSnsShareListener shareListener = null;
	/**
	 * When true, the invite-friends block and score text of the alternate layout are hidden:
	 * always in onCreate, and in onResume only when type is "7".
	 */
	public static boolean isLogin=false;
	private String type;
	private MFSnsSSOLogin ssoLogin;
	/**
	 * With imageDownDone, blocks WeChat sharing while a remote image is still downloading; both
	 * flags are set by setImage and DownloadTask.
	 */
	private boolean isHttpImage = false;
	private boolean imageDownDone = false;
	 /**
	  * Set only for the alternate layout; it makes the system back key finish with the right
	  * fade-out instead of calling back().
	  */
	 private  boolean isShare=false;
	private IWXAPI api = null;
	private Tencent mTencent;

	/**
	 * One dispatcher serves all buttons by comparing view ids; the null checks let a layout omit
	 * any button.
	 */
	private View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (null != topLayout && id == topLayout.getId()) {
				back();
			} else if (null != QQWeiBoBtn && id == QQWeiBoBtn.getId()) {
				// Platform code 2 is used for the Tencent weibo button and 1 for the Sina button;
				// both are passed unchanged to MFSnsUtil and MFSnsSSOLogin.
				shareToWeibo(2);
			} else if (null != webChatFriendsBtn
					&& id == webChatFriendsBtn.getId()) {
				WeiXinClick(SendMessageToWX.Req.WXSceneTimeline);
			} else if (null != webChatBtn && id == webChatBtn.getId()) {
				WeiXinClick(SendMessageToWX.Req.WXSceneSession);
			} else if (null != sinaBtn && id == sinaBtn.getId()) {
				shareToWeibo(1);
			} else if (null != QzoneBtn && id == QzoneBtn.getId()) {
				shareToQzone();
			} else if (null != QQBtn && id == QQBtn.getId()) {
				qqFriendsClick();
			} else if (null != copyBtn && id == copyBtn.getId()) {
				// The listener performs the copy; the picker closes only in the default layout.
				shareListener.onTextSharedCopy(MFSnsSelectPlatformActivity.this);
				if(TextUtils.isEmpty(share1)){
				back();
			     }
			} else if (null != cancleBtn && id == cancleBtn.getId()) {
			   	back();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 获得分享内容 */

		contentMessage = (MFSnsShareContent) getIntent().getSerializableExtra(
				"content");
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		share1 = intent.getStringExtra("share1");
		// With no share1, only the platform layout is inflated, and the alternate-only fields stay
		// null.
		if(TextUtils.isEmpty(share1)){
		setContentView(MFSnsConfig.getIdByReflection(this, "layout",
		"velrelin_weibo_select_platform_activity"));
	  }else{
		isShare=true;
		setContentView(MFSnsConfig.getIdByReflection(this, "layout",
				"velrelin_weibo_select_platform_activity1"));
		back_btn = (Button) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"back_btn"));
		inventfrend_11 = (LinearLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"ll_inventfrend"));
		login_tv = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"tv_login"));
		score_tv = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"tv_inventfrend_score"));
		goscore_tv = (TextView) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"tv_userscore_detail"));
				if (isLogin) {
			  inventfrend_11.setVisibility(View.GONE);
			  score_tv.setVisibility(View.GONE);
		}
		login_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareListener.onLogin(MFSnsSelectPlatformActivity.this);
			}
		});
		goscore_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareListener.onScoreExplain(MFSnsSelectPlatformActivity.this);
			}
		});
		// The alternate layout's back button finishes with a right fade-out rather than the bottom
		// fade-out used by back().
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, MFSnsConfig.getIdByReflection(MFSnsSelectPlatformActivity.this, "anim","right_fade_out"));
			}
		});
	  }
		// This must follow setContentView, since findViewById needs the inflated layout. initView
		// also reads contentMessage, so the "content" extra is required.
		initView();
		// The WeChat API is registered under the configured app id, and the Tencent instance uses
		// the application context. WeiXinClick, shareToQzone and qqFriendsClick use these two
		// objects.
		api = WXAPIFactory.createWXAPI(this, MFSnsConfig.CONSUMER_WEIXIN_APPID, true);
		api.registerApp(MFSnsConfig.CONSUMER_WEIXIN_APPID);
		mTencent = Tencent.createInstance(MFSnsConfig.CONSUMER_KEY_TECENT,getApplicationContext());
	}


	/** 初始化布局 */
	private void initView() {
		topLayout = (LinearLayout) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_top_layout"));
		QQWeiBoBtn = (Button) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_share_qq_weibo"));
		webChatFriendsBtn = (Button) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_share_webchat"));
		webChatBtn = (Button) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_share_weixin"));
		sinaBtn = (Button) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_share_sina"));
		QzoneBtn = (Button) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_share_qzone"));
		QQBtn = (Button) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_share_qqfriends"));
		/** 复制按钮 */
		copyBtn = (Button) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_share_copy"));
		cancleBtn = (Button) findViewById(MFSnsConfig.getIdByReflection(this, "id",
				"velrelin_share_cancle"));
		
		// With no image, both image flags stay false, so the WeChat check in WeiXinClick passes
		// and the message is sent without a thumbnail.
		if (contentMessage.getImage() != null
				&& !contentMessage.getImage().equals("")) {
			setImage(contentMessage.getImage());
		}

		if (null != topLayout) {
			topLayout.setOnClickListener(clickListener);
		}
		if (null != QQWeiBoBtn) {
			 QQWeiBoBtn.setOnClickListener(clickListener);
		}
		if (null != webChatFriendsBtn) {
			 webChatFriendsBtn.setOnClickListener(clickListener);
        }
		if (null != webChatBtn) {
			 webChatBtn.setOnClickListener(clickListener);
		}
		if (null != sinaBtn) {
			 sinaBtn.setOnClickListener(clickListener);
		}
		if (null != QzoneBtn) {
			 QzoneBtn.setOnClickListener(clickListener);
		}
		if (null != QQBtn) {
			 QQBtn.setOnClickListener(clickListener);
		}
		if (null != copyBtn) {
			 copyBtn.setOnClickListener(clickListener);
		}
		if (null != cancleBtn) {
			 cancleBtn.setOnClickListener(clickListener);
		}
		
	}

	/** 点击分享微博 */
	private void shareToWeibo(final int platform) {

		// An already authorized platform opens the upload screen at once; otherwise SSO login runs
		// first and its success callback opens the same screen.
		if (MFSnsUtil.isAuthorized(this, platform)) {
			Intent intent = new Intent(this, MFSnsUploadActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("content", contentMessage);
			intent.putExtra("platform", platform);
			MFSnsUploadActivity.setShareListener(shareListener);
			this.startActivity(intent);
			overridePendingTransition(MFSnsConfig.getIdByReflection(this, "anim","bottom_fade_in"),
					MFSnsConfig.getIdByReflection(this, "anim","velrelin_current_out"));
			// In the default layout the picker finishes 500 ms after the upload screen is started.
			if(TextUtils.isEmpty(share1)){
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 500);
			}
		} else {
			// These values are captured when the button is clicked, so the auth callback uses them
			// even if setShareListener is called again before login completes.
			final MFSnsShareContent shareContent = contentMessage;
			final MFSnsShareListener currentShareListener = shareListener;
			MFSnsAuthListener listener = new MFSnsAuthListener() {
				@Override
				public void onSucceeded(Context context, MFSnsUser openUser) {
					Intent intent = new Intent(context,
							MFSnsUploadActivity.class);
					intent.putExtra("platform", platform);
					intent.putExtra("content", shareContent);
					intent.putExtra("type", type);
					 MFSnsUploadActivity.setShareListener(currentShareListener);
					context.startActivity(intent);
					overridePendingTransition(MFSnsConfig.getIdByReflection(MFSnsSelectPlatformActivity.this, "anim",
							"bottom_fade_in"), MFSnsConfig.getIdByReflection(
							MFSnsSelectPlatformActivity.this, "anim",
							"velrelin_current_out"));
					if(TextUtils.isEmpty(share1)){
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 500);
				   }
				}

				// A failed login does nothing, so the picker stays open.
				@Override
				public void onFail(Context context, String errMessage) {

				}
			};
			// It is kept in a field so onActivityResult can forward the login result to it.
			ssoLogin = new MFSnsSSOLogin();
			ssoLogin.SSOLogin(this, platform, listener);

		}
	}

	public static void setShareListener(MFSnsShareListener shareListener) {
		MFSnsSelectPlatformActivity.shareListener = shareListener;
	}

	@Override
	protected void onResume() {
		super.onResume();
	    if(isLogin&&type.equals("7")){
		      inventfrend_11.setVisibility(View.GONE);
			  score_tv.setVisibility(View.GONE);
		}
		// After 500 ms the top layout gets a translucent dark background; back() resets it to
		// transparent before finishing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				topLayout.setBackgroundColor(Color.parseColor("#b0222222"));
			}
		}, 500);
		
		// The listener is told about resume and pause so it can track the picker's lifecycle.
		if (null != shareListener) {
			shareListener.onSelectedResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != shareListener) {
			shareListener.onSelectedPause(this);
		}
	}

	private void shareToQzone() {
		final Bundle params = new Bundle();
		// req_type starts at 1 and is replaced by 0 below when the content has no image.
		params.putInt("req_type", 1);
		/** 分享标题 */
		params.putString("title", contentMessage.getTitle());
		/** 分享描述。可选 */
		if (null != contentMessage.getDescription()
				&& !contentMessage.getDescription().equals("")) {
			params.putString("summary", contentMessage.getDescription());
		}
		params.putString("targetUrl", contentMessage.getUrl());
		/** 分享图片地址 */
		if (null != contentMessage.getImage()
				&& !contentMessage.getImage().equals("")) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(contentMessage.getImage());
			params.putStringArrayList("imageUrl", imageUrls);
		}else {
			params.putInt("req_type", 0);

		}
		// The listener is told of success before the Qzone request is made, whatever its outcome;
		// the SDK callbacks below are empty.
		if (null != shareListener) {
			shareListener.onTencentQzoneSucceeded(this);
		}
		mTencent.shareToQzone(this, params, new IUiListener() {

			@Override
			public void onError(UiError arg0) {

			}

			@Override
			public void onComplete(Object arg0) {


			}

			@Override
			public void onCancel() {


			}
		});
	}

	private void qqFriendsClick() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		/** 分享标题 */
		params.putString("title", contentMessage.getTitle());
		/** 分享图片地址 */
		if (null != contentMessage.getImage()
				&& !contentMessage.getImage().equals("")) {
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(contentMessage.getImage());
			params.putStringArrayList("imageUrl", imageUrls);
            // A Bundle keeps one value per key, so this string replaces the list stored under
            // "imageUrl" just above.
            params.putString("imageUrl",
            contentMessage.getImage());
		}else {
			params.putInt("req_type", 0);
		}
		/** 分享目标地址 */
		params.putString("targetUrl", contentMessage.getUrl());
		/** 分享描述。可选 */
		if (null != contentMessage.getDescription()
				&& !contentMessage.getDescription().equals("")) {
			params.putString("summary", contentMessage.getDescription());
		}
		// As with Qzone, the success callback fires before the request, regardless of the result.
		if (null != shareListener) {
			shareListener.onTencentQQSucceeded(this);
		}
		mTencent.shareToQQ(this, params, new IUiListener() {

			@Override
			public void onError(UiError arg0) {
				showToast("分享失败");
			}

			@Override
			public void onComplete(Object arg0) {
				// When type is "1", the listener handles a completed share; any other type shows a
				// toast.
				if (!type.equals("1")) {
				Toast.makeText(MFSnsSelectPlatformActivity.this, "分享成功",2000).show();
				}else {
				shareListener.onShareToqq(MFSnsSelectPlatformActivity.this);
					}
			}

			@Override
			public void onCancel() {
				showToast("分享失败");
			}
		});
			// This runs right after shareToQQ returns, without waiting for the IUiListener
			// callbacks.
			if(TextUtils.isEmpty(share1)){
			back();
			}
	}
	private void WeiXinClick(final int type) {
		// A remote image must have finished caching first; otherwise the user gets a toast and
		// nothing is sent.
		if (isHttpImage && !imageDownDone) {
			showToast("图片尚未下载完成，请稍等");
			return;
		}
		File imageFile = null;
		// A remote image is read from the single cache file; a local image string is used directly
		// as a file path.
		if (null != contentMessage.getImage()) {
			if (isHttpImage) {
				imageFile = new File(getCachUrl());
			} else {
				imageFile = new File(contentMessage.getImage());
			}
		}
		// If WeChat is not installed, the listener receives false and no request is sent.
		boolean isInstalledAndSupported = api.isWXAppInstalled();
		if (!isInstalledAndSupported) {
			shareListener.onWeiXinNoSupported(this, isInstalledAndSupported);
		} else {
			WXWebpageObject appdata = new WXWebpageObject();
			appdata.webpageUrl = contentMessage.getWapUrl();
			final WXMediaMessage msg = new WXMediaMessage();
			if (null != imageFile) {
				// ThumbnailUtils.extractThumbnail center-crops and scales the decoded bitmap to
				// 150 by 150 pixels for the message thumbnail.
				Bitmap tmp = BitmapFactory.decodeFile(imageFile.getPath());
				msg.setThumbImage(ThumbnailUtils.extractThumbnail(tmp, 150, 150));
			}
			msg.title = contentMessage.getTitle();
			if (null != contentMessage.getDescription()) {
				msg.description = contentMessage.getDescription();
			}
			msg.mediaObject = appdata;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id of this request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = type;
			api.sendReq(req);
			// The listener callback depends on the scene: timeline or chat session.
			if (type == SendMessageToWX.Req.WXSceneTimeline) {
				if (null != shareListener) {shareListener.onWeiXinFriendsSucceeded(this);}
			} else if (type == SendMessageToWX.Req.WXSceneSession) {
				if (null != shareListener) {shareListener.onWeiXinSucceeded(this);}
			}
			if(TextUtils.isEmpty(share1)){
			  back();
			 }
		}
	}

	/**
	 * The dim background is cleared first, so the bottom fade-out animation does not carry the
	 * overlay.
	 */
	private void back() {
		topLayout.setBackgroundColor(Color.parseColor("#00222222"));
		finish();
		overridePendingTransition(0, MFSnsConfig.getIdByReflection(this, "anim","bottom_fade_out"));
	}

	@Override
	public void onBackPressed() {
		// The alternate layout closes like its own back button; the default layout goes through
		// back().
		if(isShare){
		finish();
		overridePendingTransition(0, MFSnsConfig.getIdByReflection(this, "anim","right_fade_out"));
	}else{
		back();
	}
   }

	/**
	 * Any URL starting with "http" counts as remote, including "https". It is done immediately
	 * when it equals the last cached URL; otherwise a download starts. A local path is marked done
	 * at once.
	 */
	private void setImage(final String url) {
		if (url.startsWith("http")) {
			isHttpImage = true;
			if (getCach(url)) {
				imageDownDone = true;
			} else {
				DownloadTask task = new DownloadTask();
				task.execute(url);
			}
		} else {
			imageDownDone = true;
		}
	}

	/**
	 * Only one URL is remembered, in the "uploadImage" preferences, so this is true only for the
	 * image most recently recorded by setCach.
	 */
	private boolean getCach(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"uploadImage", 0);
		String imageUrl = sharedPreferences.getString("imageUrl", "");
		return key.equals(imageUrl);
	}

	/**
	 * It overwrites the single stored URL. commit() writes synchronously, and DownloadTask calls
	 * it from its background thread.
	 */
	private void setCach(String key) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"uploadImage", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("imageUrl", key);
		editor.commit();
	}

	/**
	 * A fixed file in the app-private "cacheImg" directory; WeiXinClick reads every remote image
	 * from this one path.
	 */
	private String getCachUrl() {
		String path = getDir("cacheImg", Context.MODE_PRIVATE)
				.getAbsolutePath().toString()
				+ "/shareImg.cache";
		return path;
	}

	/**
	 * The result goes to both the SSO login and the Tencent instance, so the weibo login and the
	 * QQ/Qzone share flows can each complete.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != ssoLogin) {
			ssoLogin.onActivityResult(requestCode, resultCode, data);
		}
		
		if (null != mTencent) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * It saves the image off the UI thread and records its URL. onPostExecute then marks the
	 * download done on the UI thread once a non-empty path comes back.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			File file = MFSnsUtil.saveImage(MFSnsSelectPlatformActivity.this, params[0]);
			// The URL is stored before the path is returned, so a later setImage with the same URL
			// skips the download.
			setCach(params[0]);
			return file.getAbsolutePath();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (null != result && !result.equals("")) {
				imageDownDone = true;
			}
		}
	}

}
