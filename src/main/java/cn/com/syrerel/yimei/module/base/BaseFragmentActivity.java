/*
 * Base activity for the app's screens: it reports each pause and resume to the SessionManager
 * singleton when one exists, and hides the soft keyboard on touches outside the focused view. It
 * also records that a screen was opened by tapping a push notification. In onResume it reads the
 * notification id from the intent and reports the click only if that id differs from the last one
 * stored in preferences. The simple class name it saves in isPushActivity is later read by
 * onBackPressed and finish: if the app was woken from the background and this push-opened screen
 * is the only activity, they start YimeiMainTabActivity before closing.
 */
package cn.com.syrerel.yimei.module.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.syrerel.common.jpush.JPushReceiver;
import cn.com.syrerel.common.okhttp.SessionManager;
import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;
import cn.com.syrerel.yimei.module.main.YimeiMainTabActivity;
import cn.com.syrerel.yimei.utils.SoftInputUtils;
import cn.com.syrerel.yimei.utils.TextUtils;
import cn.jpush.android.api.JPushInterface;

import com.android.common.util.AppUtils;
import com.android.common.util.IntentUtils;
import com.velrelin.android.basic.Mofang;
import com.velrelin.android.basic.notification.MFPreferencesUtils;

/**
 * 所有Activity的父类 此框架中的Activity和Fragment主要用于封装 业务无关的功能代码
 * 业务代码应封装在指定的Module中或Views中
 * 
 */
public class BaseFragmentActivity extends FragmentActivity
{

	private boolean isNightMode = false;
	/**
	 * Subclasses may assign this; onDestroy clears its callback so the drawable stops holding a
	 * reference to this activity.
	 */
	protected Drawable drawable;
	public static boolean isHomeBack = false;
	private static boolean appIsBack = false;
	/**
	 * Read only by hideSoftInput; changed through isHideSoftInput.
	 */
	private boolean isHide = true; // 是否隐藏软键盘

	public static Class<?> MainActivityClass;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
	}
	
    protected void onStop(){
		super.onStop();
	}


	
	protected void onPause(){
	    super.onPause();
	    // The singleton may not exist yet, so the statistics call is skipped rather than throwing.
	    if(SessionManager.getInstance() != null){
	    	SessionManager.getInstance().onActivityStop();
	    }
	   
	}
	
	protected void onRestart(){
		super.onRestart();
		
	}
	private Intent intent;
	/**
	 * Simple class name of the activity opened from a push notification, or null; it is set in
	 * onResume and cleared when back or finish redirects to the main tab.
	 */
	private String isPushActivity;
	@Override
	protected void onResume()
	{

		super.onResume();
		// The stored id must be read before the intent is handled so excuteNotiClick can compare
		// the old id with the new one.
		String uriMsgId = getUriMessageId(this);
		intent = getIntent();
		if(intent != null){
			// The flag key "notifaction" and the id key "notification" are spelled differently,
			// and the sender of the intent must use both exactly as written.
			boolean isPush = intent.getBooleanExtra("notifaction", false);
			if(isPush){
				isPushActivity = this.getClass().getSimpleName();
				String pushId = intent.getStringExtra("notification");
	    		//上报推送点击的统计数据
            	excuteNotiClick(this,uriMsgId,pushId);
			}
		}
		
		/* 统计代码 */
	    if(SessionManager.getInstance() != null){
	    	SessionManager.getInstance().onActivityResume();
	    }
	}
	
	/**
	 * Reports only when the push id is non-blank and differs from the stored id, and stores it
	 * before reporting, so later resumes with the same intent are not counted again; for example,
	 * stored "41" and pushId "42" reports once and stores "42", and the next resume sees equal ids
	 * and skips.
	 */
	private void excuteNotiClick(Context context,String uriMsgId,String pushId){
		if (uriMsgId != null && pushId != null && !uriMsgId.equals(pushId) && pushId != null && !"".equals(pushId) && pushId.trim().length() > 0)
        {
        	setUriMsgId(this,pushId);
        	//使用极光推送key进行上报 
        	if(!TextUtils.isEmpty(JPushReceiver.jpushKey)){
        		// The JPush report needs a non-empty key, while the Mofang report below is sent in
        		// every case that passes the outer check.
        		JPushInterface.reportNotificationOpened(context, JPushReceiver.jpushKey);
        	}
            Mofang.onNotificationClick(context,pushId);//上报魔方 ，使用id
        }
	}
	
	public static String getUriMessageId(Context context){
		// Uses preference file "push_urimesgId" and key "mesgId", with an empty string when
		// nothing is stored.
		return MFPreferencesUtils.getPreference(context, "push_urimesgId", "mesgId", "");
	}
	public static void setUriMsgId(Context context,String mesgId){
		MFPreferencesUtils.setPreferences(context, "push_urimesgId", "mesgId", mesgId);
	}
	protected void onDestroy()
	{
		super.onDestroy();
		if (drawable != null)
		{
			drawable.setCallback(null);
			drawable = null;
		}
	}
	
	public void onSharePressed(){
	}


    @Override
    public void onBackPressed() {

        if (!Env.appRunning) {  //当应用被重新唤醒时，返回到主界面
            // The redirect happens only when AppUtils reports exactly one current activity and
            // this class is the one that was opened from the push; in every case the method ends
            // by finishing with the exit animation.
            if (AppUtils.getCurrentActivity(getApplicationContext()) == 1
                    && null != isPushActivity&&isPushActivity.equals(BaseFragmentActivity.this.getClass().getSimpleName())) {
                isPushActivity = null;
                Intent intent = new Intent(this, YimeiMainTabActivity.class);
                IntentUtils.startActivity(this, intent);
            } else {
                super.finish();
            }
        }

        super.finish();
        overridePendingTransition(R.anim.sham_translate, R.anim.right_fade_out);
    }

	@Override
	public void finish() {

		// Repeats the back-press check so a programmatic finish() also lands on the main tab when
		// the app was woken from a push.
		if (!Env.appRunning) {  //当应用被重新唤醒时，返回到主界面
			if (AppUtils.getCurrentActivity(getApplicationContext()) == 1) {
				if (null != isPushActivity&&isPushActivity.equals(BaseFragmentActivity.this.getClass().getSimpleName())) {
					isPushActivity = null;
					Intent intent = new Intent(this, YimeiMainTabActivity.class);
					IntentUtils.startActivity(this, intent);
				}
			}

		}
		super.finish();
	}

	/**
	 * 消除软键盘的获得焦点框
	 */
	private void hideSoftInput() {
		// Clears the decor view's focus first, then asks the input method to hide the keyboard,
		// with HIDE_NOT_ALWAYS.
		if (isHide && this != null && this.getCurrentFocus() != null) {
			if (this.getWindow() != null) {
				this.getWindow().getDecorView().clearFocus();
				InputMethodManager im = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (im != null) {
					im.hideSoftInputFromWindow(this.getWindow().getDecorView()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

		}
	}

	/**
	 * 点击空白处隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		
		 try {
		       // On ACTION_DOWN, the keyboard is hidden when SoftInputUtils judges the touch to be
		       // outside the focused view, and the event is then dispatched normally. For other
		       // actions the window gets the event first, and onTouchEvent runs only if the window
		       // does not consume it. Any exception also falls through to onTouchEvent.
		       if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        View v = getCurrentFocus();
		        if (SoftInputUtils.isShouldHideInput(v, event)) {
		         InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		         if (imm != null) {
		          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		         }
		        }
		        return super.dispatchTouchEvent(event);
		       } else {
		        if (getWindow().superDispatchTouchEvent(event)) {
		         return true;
		        }
		       }
		      } catch (Exception e) {

		      }
		      return onTouchEvent(event);
		     
	}

	/**
	 * 设置是否隐藏软键盘
	 * 
	 * @param isHide
	 */
	public void isHideSoftInput(boolean isHide)
	{
		this.isHide = isHide;
	}

}
