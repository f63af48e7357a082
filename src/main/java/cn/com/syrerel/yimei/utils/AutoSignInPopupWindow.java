/*
 * Shows one centered popup, reused across calls, that colors part of its title red, dims the
 * activity window to half opacity while shown and closes itself after a delay. The popup, the
 * pending dismiss task and the Handler are all static, so every call shares them. Dismissing the
 * popup restores full window opacity and clears the stored popup, so the next show builds a fresh
 * one.
 */
package cn.com.syrerel.yimei.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.syrerel.yimei.R;
import cn.com.syrerel.yimei.config.Env;

import com.android.common.util.DisplayUtils;

public class AutoSignInPopupWindow {

	/**
	 * Null whenever no popup is held; the show methods set it and dismissPopupWindow clears it.
	 */
	private static PopupWindow pw_tip = null;

	/**
	 * Holds only the most recently posted dismiss task; the close button cancels whichever task
	 * this field holds at the moment of the click.
	 */
	private static MyRunnable myRunnable;
	private static Handler handler = new Handler();


	/**
	 *
	 * 签到弹出框
	 * @param activity
	 * @param parentView
	 * @param title
	 * @param des1
	 * @param des2*/
	public static synchronized void showInCenter(final Activity activity, View parentView, String title, String des1, String des2){
		// A new view is inflated on every call, but it is discarded when a popup already exists,
		// and that popup's own content view is used instead.
		View view = LayoutInflater.from(activity).inflate(R.layout.auto_signin_popupwindow_layout, null);
		if(pw_tip==null)
			pw_tip = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		else
			view = pw_tip.getContentView();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_des1 = (TextView) view.findViewById(R.id.tv_des1);
		TextView tv_des2 = (TextView) view.findViewById(R.id.tv_des2);
		TextView tv_close = (TextView) view.findViewById(R.id.tv_close);
		// Colors red the text between the first "你" and the first "积"; for "你得5积分" the span runs
		// from index 1 to 3, covering "得5".
		tv_title.setText(SpannableUtils.setTextForeground(title, title.indexOf("你")+1, title.indexOf("积"), Color.RED));
		tv_des1.setVisibility(View.VISIBLE);
		tv_des2.setVisibility(View.VISIBLE);
		tv_close.setVisibility(View.VISIBLE);
		tv_des1.setText(des1);
		tv_des2.setText(des2);
		setParentViewAlpha(activity, 0.5f);
		pw_tip.setAnimationStyle(R.style.FADEINOROUTAnimation);
		pw_tip.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		myRunnable = new MyRunnable(activity);
		// The popup closes after 3 seconds unless the close button fires first.
		handler.postDelayed(myRunnable, 3000);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupWindow(activity);
				// Cancels the pending timer so it cannot later act on a different popup.
				handler.removeCallbacks(myRunnable);
			}
		});
	}

	/**
	 * 弹出框
	 * @param activity
	 * @param parentView
	 * @param title */
	public static synchronized void showInCenter(final Activity activity, View parentView, String title){
		View view = LayoutInflater.from(activity).inflate(R.layout.auto_signin_popupwindow_layout, null);
		// Width is the screen width minus 80dp and height the screen height minus 450dp; these
		// sizes only apply when this call creates the popup.
		int width = Env.screenWidth - DisplayUtils.convertDIP2PX(activity, 80);
		int height = Env.screenHeight - DisplayUtils.convertDIP2PX(activity, 450);
		if(pw_tip==null)
			pw_tip = new PopupWindow(view, width, height);
		else
			view = pw_tip.getContentView();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(SpannableUtils.setTextForeground(title, title.indexOf("你")+1, title.indexOf("积"), Color.RED));
		// With no parent view nothing is shown, and a popup that is not already visible is dropped
		// so the next call rebuilds it.
		if(pw_tip!=null){
			pw_tip.setAnimationStyle(R.style.FADEINOROUTAnimation);
			if(parentView!=null){
				setParentViewAlpha(activity, 0.5f);
				pw_tip.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			}else if(!pw_tip.isShowing())
				pw_tip = null;
		}

		myRunnable = new MyRunnable(activity);
		// Shown for 1.2 seconds, shorter than the sign-in variant; if nothing is showing when the
		// timer fires, dismissing does nothing.
		handler.postDelayed(myRunnable, 1200);
	}

	/**
	 * 设置背景半透明效果
	 * @param alpha
	 */
	private static void setParentViewAlpha(Activity activity, float alpha){
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha=alpha;
		activity.getWindow().setAttributes(lp);
	}



	/**
	 * Acts only on a visible popup, so repeated or late calls have no effect.
	 */
	private static void dismissPopupWindow(Activity activity){
		if(pw_tip!=null&&pw_tip.isShowing()){
			pw_tip.dismiss();
			pw_tip = null;
			setParentViewAlpha(activity, 1.0f);
		}
	}

	/**
	 * Keeps the activity so the delayed dismissal can restore that activity's window opacity.
	 */
	private static class MyRunnable implements Runnable{
		Activity mActivity;
		public MyRunnable(Activity activity){
			this.mActivity = activity;
		}
		@Override
		public void run() {
			dismissPopupWindow(mActivity);
		}

	}
}
